/*
 * Adapts a list of ScreenItemData to an ExpandableListView. Each group gets a header row with its
 * title, an arrow that shows whether it is expanded, and a minimum price that appears only when
 * one is set. Each child gets a product row laid out according to its group's type. The adapter
 * keeps the caller's list object itself, and every call reads it by position. hideGroup marks one
 * header position to be drawn invisible, and that takes effect the next time getGroupView binds
 * that header.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Model.ScreenItemData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.WebImageView;

import java.util.ArrayList;

public class PlugInExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context; 
    private ArrayList<ScreenItemData> groupList ; 
    /**
     * Position of the header to draw invisible. -1 matches no header because positions start at 0,
     * and only one position can be hidden at a time.
     */
    private int mHideGroupPos = -1;
    public PlugInExpandableListAdapter(Context context,ArrayList<ScreenItemData>  grouplist) { 
        this.context = context; 
        this.groupList = grouplist; 
    } 

    //-------返回指定分组位置和子项位置所对应的子项数据
    @Override 
    public Object getChild(int groupPosition, int childPosition) { 

        // Delegates to the group's data. A group position outside the list makes ArrayList throw
        // IndexOutOfBoundsException.
        return groupList.get(groupPosition).getChildItem(childPosition); 
    } 

    //返回指定分组位置和子项位置所对应的子项的ID
    @Override 
    public long getChildId(int groupPosition, int childPosition) { 
        // The id is only the child's position, so different groups return the same ids. This
        // matches hasStableIds returning false.
        return childPosition; 
    } 


    //-------子项列表，根据指定的分组位置，子项位置，是否为最后一项，父视图，获取子项View
    @Override 
    public View getChildView(int groupPosition, int childPosition, 
            boolean isLastChild, View convertView, ViewGroup parent) { 
        // A holder is only created when a view is inflated. Reusing a view is therefore only valid
        // because every child row here comes from plugin_item_child_view and carries this
        // ViewHolder in its tag.
        View view = convertView; 
        if (view == null) { 

            LayoutInflater inflater = (LayoutInflater) context 
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            //在这里填充xml文件plugin_item_child_view的根视图
            view = inflater.inflate(R.layout.plugin_item_child_view, parent, false); 

            ViewHolder holder = new ViewHolder();
               holder.imageView = (WebImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.fromView = (TextView) view.findViewById(R.id.from);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            holder.volumeView = (TextView) view.findViewById(R.id.volume);
            view.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The group's type picks the row format. PLUGIN_TMALL shows the shop nick. PLUGIN_TAOBAO
        // adds item_location in parentheses. PLUGIN_B2C shows site_name with a "商城:" prefix and
        // hides the volume line. The first two trim the title, so a null title throws there.
        if (groupList.get(groupPosition).getGroupItemType() == GallaVanBrowser.PLUGIN_TMALL)
        {
            viewHolder.titleView.setText(groupList.get(groupPosition).getChildItem(childPosition).title.trim());
            viewHolder.fromView.setText("店铺:" + groupList.get(groupPosition).getChildItem(childPosition).nick);
            viewHolder.priceView.setText("￥" + groupList.get(groupPosition).getChildItem(childPosition).price);

            // This visibility must be restored on every bind, because a recycled row may last have
            // shown a PLUGIN_B2C child, which sets the volume line to GONE.
            viewHolder.volumeView.setVisibility(View.VISIBLE);
            // A null, empty or "0" volume all print the zero label. Any other value is inserted as
            // it is, so "15" gives "最近销量:15件".
            if (TextUtils.isEmpty(groupList.get(groupPosition).getChildItem(childPosition).volume) || groupList.get(groupPosition).getChildItem(childPosition).volume.equals("0"))
            {
                viewHolder.volumeView.setText("最近销量:0件");
            }
            else
            {
                viewHolder.volumeView.setText("最近销量:"+ groupList.get(groupPosition).getChildItem(childPosition).volume + "件");
            }
            // The URL is set first, then the old drawable is cleared so a recycled row never shows
            // the previous product's picture, and only then is the view passed to ImageLoader.
            viewHolder.imageView.setNeedEncrypt(false);
            viewHolder.imageView.setImageURL(groupList.get(groupPosition).getChildItem(childPosition).ori_pic_url);
            viewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(viewHolder.imageView);
        }
        else if (groupList.get(groupPosition).getGroupItemType() == GallaVanBrowser.PLUGIN_TAOBAO)
        {
            viewHolder.titleView.setText(groupList.get(groupPosition).getChildItem(childPosition).title.trim());
            viewHolder.fromView.setText("店铺:" + groupList.get(groupPosition).getChildItem(childPosition).nick + "(" + groupList.get(groupPosition).getChildItem(childPosition).item_location + ")");
            viewHolder.priceView.setText("￥" + groupList.get(groupPosition).getChildItem(childPosition).price);

            viewHolder.volumeView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(groupList.get(groupPosition).getChildItem(childPosition).volume) || groupList.get(groupPosition).getChildItem(childPosition).volume.equals("0"))
            {
                viewHolder.volumeView.setText("最近销量:0件");
            }
            else
            {
                viewHolder.volumeView.setText("最近销量:"+ groupList.get(groupPosition).getChildItem(childPosition).volume + "件");
            }
            viewHolder.imageView.setNeedEncrypt(false);
            viewHolder.imageView.setImageURL(groupList.get(groupPosition).getChildItem(childPosition).ori_pic_url);
            viewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(viewHolder.imageView);
        }else if (groupList.get(groupPosition).getGroupItemType() == GallaVanBrowser.PLUGIN_B2C)
        {
            viewHolder.titleView.setText(groupList.get(groupPosition).getChildItem(childPosition).title);
            viewHolder.fromView.setText("商城:" + groupList.get(groupPosition).getChildItem(childPosition).site_name);
             viewHolder.priceView.setText("￥" + groupList.get(groupPosition).getChildItem(childPosition).price);
             // GONE rather than INVISIBLE, so the missing volume line takes no space in B2C rows.
             viewHolder.volumeView.setVisibility(View.GONE);
            viewHolder.imageView.setNeedEncrypt(false);
             viewHolder.imageView.setImageURL(groupList.get(groupPosition).getChildItem(childPosition).ori_pic_url);
            viewHolder.imageView.setImageDrawable(null);
            ImageLoader.getInstance(context).showImage(viewHolder.imageView);
        }

        // Return the child view 
        return view; 
    } 

    //-------子项列表，根据指定分组位置，获取其子类列表项数量ChildCount
    @Override 
    public int getChildrenCount(int groupPosition) { 

        return groupList.get(groupPosition).getChildCount(); 
    } 


    //============指定分组位置，获取分组项中的对象数据
    @Override 
    public Object getGroup(int groupPosition) { 

        return groupList.get(groupPosition); 
    } 

    //============获取分组项数量
    @Override 
    public int getGroupCount() { 

        return groupList.size(); 
    } 

    //============获取指定分组项的ID
    @Override 
    public long getGroupId(int groupPosition) { 
        return groupPosition; 
    } 


    //============获取指定分组位置的分组项视图（ExpandableListView）
    @Override 
    public View getGroupView(int groupPosition, boolean isExpanded ,View convertView, ViewGroup parent) {
        
    
   
        
        // Header rows keep no holder, so the title, icon and price views are looked up again on
        // every bind.
        View view = convertView; 

        if (view == null) { 
            LayoutInflater inflater = (LayoutInflater) context 
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view =inflater.inflate(R.layout.plugin_item_header_view, parent, false);

          

        } 

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(groupList.get(groupPosition).getGroupItemTitle());
        
        ImageView groupIndicator=(ImageView) view.findViewById(R.id.icon);
        // Two different drawables mark the expanded and collapsed states, and the one chosen
        // follows the isExpanded flag the list passes in.
        if (isExpanded)
        {
        	groupIndicator.setImageResource(R.drawable.searchlist_filter_arrow);
        }else
        {
        	groupIndicator.setImageResource(R.drawable.searchlist_filter_arrow1);
        }

        LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.price_layout);
        TextView priceView = (TextView) view.findViewById(R.id.price);
        // A minimum price of "" or "0" counts as absent: the header shows no price.
        if (!TextUtils.isEmpty(groupList.get(groupPosition).getMinPrice()) && !groupList.get(groupPosition).getMinPrice().equals("0"))
        {
        	// A minimum price of "39.9" is shown as "￥39.9" inside the price layout.
        	priceLayout.setVisibility(View.VISIBLE);
            priceView.setText("￥" + groupList.get(groupPosition).getMinPrice());
        }
        else
        {
            priceLayout.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the header's space in the list. Every other header is set back to
        // VISIBLE, because a recycled header may have been the hidden one.
        if (mHideGroupPos == groupPosition)
        {
            view.setVisibility(View.INVISIBLE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
        }
        return view; 

    } 

    //子视图不具有稳定的ID
    @Override 
    public boolean hasStableIds() { 
        // Ids are plain positions (see getGroupId and getChildId), so they are not stable across
        // data changes.
        return false; 
    } 

    //-------指定的分组项中的子项是否可选
    @Override 
    public boolean isChildSelectable(int groupPosition, int childPosition) { 
        return true; 
    } 

    /**
     * Passing -1 shows all headers again. Nothing is redrawn here, so the change appears only when
     * headers are bound again.
     */
    public void hideGroup(int groupPos)
    {
        mHideGroupPos = groupPos;
    }

    /**
     * Caches the child row's subviews in the view's tag, so findViewById runs only when a row is
     * inflated.
     */
    private class ViewHolder
    {
        WebImageView imageView;
        TextView titleView;
        TextView fromView;
        TextView priceView;
        TextView volumeView;
    }
}
