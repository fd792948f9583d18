/*
 * Shows the scan history as a paginated list with one text row per scanned Barcode.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.Model.Barcode;
import com.gallavan.browser.app.R;

public class ScanHistoryAdapter extends LoadMoreGroupedAdapter<Barcode> {

    public ScanHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(Barcode barcode, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view whose root id does not belong to this row layout is inflated anew, so the holder
        // cast is valid.
        if (view == null || view.getId() != R.id.scan_history_list_item_view) {
            view = inflater.inflate(R.layout.scan_history_list_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.contentView = (TextView) view.findViewById(R.id.content);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        // Value and title are joined by two spaces: value 123 and title Tea give "123  Tea". A
        // null title shows as "null".
        viewHolder.contentView.setText(barcode.barcodeValue + "  " + barcode.title);

        return view;
    }

    private static class ViewHolder {
        TextView contentView;
    }

}
