/*
 * Turns a PriceTrendInfo price history into an AChartEngine line chart view. The caller sets the
 * data with setPriceTrendInfo and then calls createView, which returns null when the info or its
 * list is missing or empty. Each entry becomes one point: x is its 1-based position and y is its
 * price parsed from text. A few entries also get x-axis date labels converted from their
 * timestamps. The y range is padded around the prices, and pan, zoom, grid and legend are all
 * turned off.
 */
package com.gallavan.browser.app.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.gallavan.browser.app.Model.PriceTrendInfo;
import com.gallavan.browser.app.Utility.ToolsUtility;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractDemoChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds a single-series line chart of prices from PriceTrendInfo. The name, description and
 * Intent hooks return blanks, so createView is the entry point.
 */
public class LineChartFactoryView extends AbstractDemoChart {
    /**
     * Kept between setPriceTrendInfo and createView; it can be replaced before each build.
     */
    private PriceTrendInfo priceTrendInfo;

    public void setPriceTrendInfo(PriceTrendInfo info) {
        priceTrendInfo = info;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public Intent execute(Context context) {
        return null;
    }

    public GraphicalView createView(Context context) {
        if (priceTrendInfo == null || priceTrendInfo.priceTrendList == null || priceTrendInfo.priceTrendList.size() == 0)
            return null;
        // Our dataset layer consists of a single series of points
        String[] titles = new String[]{""};

        // Create X values
        List<double[]> x = new ArrayList<double[]>();
        double[] x_line = new double[priceTrendInfo.priceTrendList.size()];
        for (int i = 0; i < x_line.length; i++) {
            // Equals i + 1, so points sit at x = 1..n and index i always maps to x = i + 1; the
            // labels below rely on this shift.
            x_line[i] = Double.parseDouble(String.valueOf(i + 1));

        }
        x.add(x_line);

        // Create Y values
        List<double[]> values = new ArrayList<double[]>();
        double[] y_value = new double[priceTrendInfo.priceTrendList.size()];
        for (int i = 0; i < y_value.length; i++) {
            // Prices are stored as text; an entry that is not a number makes parseDouble throw,
            // and no view is built.
            y_value[i] = Double.parseDouble(priceTrendInfo.priceTrendList.get(i).price);
        }
        values.add(y_value);

        // Our renderer (color theme) has only one color
        int[] colors = new int[]{Color.BLUE};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT};

        // One color and one style give a single series renderer, matching the single entry in
        // titles and values.
        XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            seriesRenderer.setFillPoints(true);
        }

        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setFitLegend(true);
        // Alpha 0 makes the margin area fully transparent.
        renderer.setMarginsColor(Color.argb(0, 0xF3, 0xF3, 0xF3));
        renderer.setChartTitleTextSize(30);
        renderer.setAxisTitleTextSize(10);
        renderer.setLegendTextSize(10);

        // AChartEngine reads these as top, left, bottom and right margins.
        renderer.setMargins(new int[]{50, 50, 20, 30});

        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setLabelsTextSize(20);

        // low takes the first price and then the minimum; high starts at 0 and only rises, so it
        // is never below 0. Example: prices 25, 30, 20 give low 20 and high 30.
        double low = 0;
        double high = 0;
        for (int i = 0; i < y_value.length; i++) {
            if (i == 0) {
                low = y_value[i];
            } else if (low > y_value[i]) {
                low = y_value[i];
            }

            if (high < y_value[i]) {
                high = y_value[i];
            }
        }
        // The y axis spans low - 10 to high + 10, so for the example above it runs from 10 to 40;
        // x spans exactly 1 to n.
        setChartSettings(
                renderer,
                "", "", "",
                1, x_line.length,  // start-x, end-x
                low - 10, high + 10,  // min-y ,max-y
                Color.BLACK, Color.BLACK);
        // Zero numeric x labels, so only the text labels added below appear on that axis.
        renderer.setXLabels(0);
        renderer.setYLabels(9);

        // With four points or fewer, every point except the first gets a date label; for n = 3,
        // labels go at x = 2 and x = 3.
        if (x_line.length <= 4) {
            for (int i = 1; i < x_line.length; i++) {
                renderer.addXTextLabel(x_line[i], ToolsUtility.convertTimeFromGMT(priceTrendInfo.priceTrendList.get(i).timeStamp));
            }
        } else {

            // Otherwise there are three labels, at indices (n-1)/3, 2(n-1)/3 and n-1 with integer
            // division; for n = 10 these are indices 3, 6 and 9, drawn at x = 4, 7 and 10.
            renderer.addXTextLabel(x_line[(x_line.length - 1) / 3], ToolsUtility.convertTimeFromGMT(priceTrendInfo.priceTrendList.get((x_line.length - 1) / 3).timeStamp));
            renderer.addXTextLabel(x_line[(x_line.length - 1) * 2 / 3], ToolsUtility.convertTimeFromGMT(priceTrendInfo.priceTrendList.get((x_line.length - 1) * 2 / 3).timeStamp));
            renderer.addXTextLabel(x_line[(x_line.length - 1)], ToolsUtility.convertTimeFromGMT(priceTrendInfo.priceTrendList.get((x_line.length - 1)).timeStamp));
        }

        renderer.setShowGrid(false);
        renderer.setXLabelsAlign(Paint.Align.RIGHT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        renderer.setShowLegend(false);
        renderer.setZoomButtonsVisible(false);

        // buildDataset pairs titles, x and values by position into the single series.
        return ChartFactory.getLineChartView(context,
                buildDataset(titles, x, values), renderer);
    }
}
