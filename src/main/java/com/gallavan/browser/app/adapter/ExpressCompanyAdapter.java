/*
 * Supplies LoadMoreGroupedAdapter with a row for each ExpressCompany, reusing a recycled row
 * through the ViewHolder kept in its tag.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.Model.ExpressCompany;
import com.gallavan.browser.app.R;

/**
 * One row per courier: its icon and name.
 */
public class ExpressCompanyAdapter extends LoadMoreGroupedAdapter<ExpressCompany> {

    public ExpressCompanyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(ExpressCompany expressCompany, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view of another layout, told apart by its id, is not reused, so the cast of
        // its tag below always meets a ViewHolder.
        if (view == null || view.getId() != R.id.express_company_item_view) {
            view = inflater.inflate(R.layout.express_company_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        // The icon and name are set on every bind, so a reused row never keeps the previous
        // courier's icon or name.
        viewHolder.iconView.setImageResource(expressCompany.iconId);
        viewHolder.nameView.setText(expressCompany.name);

        return view;
    }

    private static class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }

}
