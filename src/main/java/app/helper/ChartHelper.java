/*
 * Keeps a sliding window of the last 60 readings and rebuilds hellocharts line data from it each
 * time a reading arrives. Each reading takes the next x from a counter that only goes up, so once
 * the window is full the x range keeps moving right.
 */
package app.helper;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Draws the latest readings as a line; older readings leave the chart.
 */
public class ChartHelper {

    private static final int MAX_POINTS = 60;

    private final List<PointValue> values = new ArrayList<>();
    private int readings = 0;

    public void setupChart(LineChartView chart) {
        chart.setInteractive(false);
        chart.setLineChartData(createData());
    }

    public void updateChart(LineChartView chart, float value) {
        // Example: the 61st reading gets x = 60 and pushes the list to 61 points, so the oldest (x
        // = 0) is dropped and x = 1..60 remain.
        values.add(new PointValue(readings++, value));
        if (values.size() > MAX_POINTS) {
            values.remove(0);
        }
        chart.setLineChartData(createData());
    }

    private LineChartData createData() {
        // The line gets a copy of the list, so later adds and removals do not change data already
        // handed to the chart.
        Line line = new Line(new ArrayList<>(values))
                .setColor(Color.parseColor("#1565C0"))
                .setHasPoints(false)
                .setStrokeWidth(2);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData(lines);
        data.setAxisYLeft(new Axis().setHasLines(true));
        return data;
    }
}
