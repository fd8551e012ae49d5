/*
 * Builds MPAndroidChart charts for quiz statistics: a single stacked horizontal bar that splits
 * wrong and right answer percentages around zero, and a line chart of per-row scores read from a
 * database cursor. The two formatter classes print values and axis labels as absolute numbers, so
 * negative bar segments display as positive. GraphDataBuilder turns cursor rows into labeled
 * points, while initScoreLineChart only sets the line chart's appearance and leaves the data to
 * the caller.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StatsUtils {


    /**
     * Whole-number percent formatter, so -25.4 prints as "25%"; taking the absolute value hides
     * the sign given to the wrong-answer segment.
     */
    public static class CustomFormatter implements ValueFormatter, YAxisValueFormatter {
        private DecimalFormat mFormat;

        public CustomFormatter() {
            // The pattern "###" has no fraction part, so values round to an integer using
            // DecimalFormat's default half-even rounding.
            mFormat = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(Math.abs(value)) + "%";
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(Math.abs(value)) + "%";
        }
    }

    /**
     * Prints at most one decimal and no percent sign, so 12.34 prints as "12.3" and 5.0 as "5".
     */
    public static class OneDecimalFormat implements ValueFormatter, YAxisValueFormatter {
        private DecimalFormat mFormat;

        public OneDecimalFormat() {
            mFormat = new DecimalFormat("##.#");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(Math.abs(value));
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(Math.abs(value));
        }
    }

    /**
     * Draws one bar whose two stacked segments are the wrong and right answer percentages, with
     * every axis, grid line, the legend and touch turned off so only the bar and its value labels
     * show.
     */
    public static void buildChartAnswers(HorizontalBarChart horizBarChart, float percentageGoodAnswers, float percentageWrongAnswers, Context context) {
        horizBarChart.setDrawGridBackground(false);
        horizBarChart.setDescription("");
        horizBarChart.setPinchZoom(false);
        horizBarChart.setTouchEnabled(false);

        horizBarChart.getAxisRight().setDrawLabels(false);
        horizBarChart.getAxisLeft().setDrawLabels(false);
        horizBarChart.getXAxis().setDrawLabels(false);

        horizBarChart.getXAxis().setDrawGridLines(false);
        horizBarChart.getAxisLeft().setDrawGridLines(false);
        horizBarChart.getAxisRight().setDrawGridLines(false);

        horizBarChart.getXAxis().setEnabled(false);
        horizBarChart.getAxisLeft().setEnabled(false);
        horizBarChart.getAxisRight().setEnabled(false);

        horizBarChart.setDrawBorders(false);

        horizBarChart.getAxisLeft().setEnabled(false);
        // Turned off so the negative minimum set below applies; the range -140 to 140 leaves a 100
        // percent segment room beyond the bar for its value label.
        horizBarChart.getAxisRight().setStartAtZero(false);

        horizBarChart.getAxisRight().setAxisMaxValue(140);
        horizBarChart.getAxisRight().setAxisMinValue(-140);
        horizBarChart.getAxisRight().setLabelCount(7, false);
        horizBarChart.getAxisRight().setValueFormatter(new CustomFormatter());
        horizBarChart.getXAxis().setTextSize(14f);


        Legend l = horizBarChart.getLegend();
        l.setEnabled(false);

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // Wrong answers are negated so their segment extends left of zero while good answers
        // extend right; 30 and 70 give segments from -30 to 0 and from 0 to 70.
        yVals1.add(new BarEntry(new float[]{-percentageWrongAnswers, percentageGoodAnswers}, 0));


        // create a dataset and give it a type
        BarDataSet set1 = new BarDataSet(yVals1, "Answers");
        set1.setValueFormatter(new CustomFormatter());
        set1.setValueTextSize(16f);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);

        set1.setBarSpacePercent(40f);

        // Colors apply in stack order, so the first color goes to the wrong segment and the second
        // to the right segment.
        set1.setColors(new int[]{ContextCompat.getColor(context, R.color.chart_color_wrong), ContextCompat.getColor(context, R.color.chart_color_right)});

        // create a data object with the datasets
        BarData data = new BarData(new String[]{""}, set1);
        // The data has a single empty x label, matching the one entry at x index 0.
        horizBarChart.setData(data);
        horizBarChart.invalidate();
    }

    public static class GraphDataBuilder {
        /**
         * Static, so all build calls share this formatter and calendar; labels use the default
         * locale and the calendar's default time zone.
         */
        static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM", Locale.getDefault());
        static final Calendar graphDateBuilder = Calendar.getInstance();

        /**
         * Walks every cursor row, taking column 3 as the point's value and column 1 as epoch
         * milliseconds for its "dd/MM" label, then wraps the points in one styled line data set.
         */
        public static LineData build(Cursor dataCursor) {
            int nbRow = dataCursor.getCount();
            ArrayList<String> xValsDate = new ArrayList<String>();
            ArrayList<Entry> yValsQuiz = new ArrayList<Entry>();

            for (int i = 0; i < nbRow; i++) {
                boolean moveToPosition = dataCursor.moveToPosition(i);
                // A row that cannot be reached adds neither a value nor a label.
                if (moveToPosition) {
                    // Build Yvalue
                    buildValue(dataCursor, yValsQuiz, i);

                    // Build Xvalue
                    buildDate(dataCursor, xValsDate);
                }

            }

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            addLineDataSet(dataSets, yValsQuiz);

            LineData chartLine = new LineData(xValsDate, dataSets);
            chartLine.setValueFormatter(new OneDecimalFormat());
            return chartLine;
        }

        private static void addLineDataSet(ArrayList<LineDataSet> dataSets, ArrayList<Entry> yVals) {
            LineDataSet set1 = new LineDataSet(yVals, "");
            // The configured theme accent colors the line, the circles and the fill, which is
            // drawn at alpha 200 of 255.
            int color = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
            set1.setDrawCircles(true);
            set1.setDrawFilled(true);
            set1.setFillColor(color);
            set1.setFillAlpha(200);
            set1.setCircleColor(color);
            set1.setColor(color);
            set1.setLineWidth(2f);
            set1.setCircleSize(4f);
            set1.setValueTextSize(12f);
            dataSets.add(set1);
        }

        private static void buildValue(Cursor dataCursor, ArrayList<Entry> yValsQuiz, int i) {
            // Read with getInt, so the plotted value is whole; the row position i becomes its x
            // index.
            int val = dataCursor.getInt(3);
            yValsQuiz.add(new Entry(val, i));
        }

        private static void buildDate(Cursor dataCursor, ArrayList<String> xValsDate) {
            long date = dataCursor.getLong(1);
            graphDateBuilder.setTimeInMillis(date);
            xValsDate.add(chartDateFormat(graphDateBuilder.getTime()));
        }

        private static String chartDateFormat(Date d) {
            return dateFormatter.format(d);
        }
    }

    public static void initScoreLineChart(LineChart scoreLineChart) {

        // PREPARE THE CHART
        scoreLineChart.setDescription("");
        scoreLineChart.getLegend().setEnabled(false);
        scoreLineChart.setDrawGridBackground(false);

        scoreLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        scoreLineChart.getXAxis().setDrawGridLines(false);

        scoreLineChart.getAxisRight().setEnabled(false);

        scoreLineChart.setTouchEnabled(false);
        scoreLineChart.setDrawBorders(false);

        // Both axis label colors are resolved against the configurator's app context, not a
        // caller-supplied context.
        scoreLineChart.getXAxis().setTextColor(ContextCompat.getColor(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(),R.color.stats_neutral_color));
        scoreLineChart.getAxisLeft().setTextColor(ContextCompat.getColor(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(),R.color.stats_neutral_color));
    }
}
