/*
 * Computes the area and side lengths of a polygon drawn in image coordinates, converted to real
 * units through a reference line. addPoint collects vertices in order, and setValues stores a
 * reference segment together with its known length. getScale derives real units per coordinate
 * unit from that segment, getArea applies the shoelace formula and scales it by the square of that
 * factor, and getSegments lists each closed edge with a scaled length. Vertices and reference
 * values are shared instance state, so setValues must be called before the getters for its scale
 * to apply. Until then the default unit line gives a scale of 1.
 */
package com.seltalia.smartscan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 计算多边形面积
 */

public class PolygonCalculator {
    /**
     * Vertices are kept in insertion order, and the polygon is closed from the last vertex back to
     * the first.
     */
    private List<List<BigDecimal>> points = new ArrayList<>();

    /**
     * 添加顶点
     * @param x 横坐标
     * @param y 纵坐标
     */
    public void addPoint(double x, double y) {
        Logger.log("add:"+x+":"+y);
        List<BigDecimal> point = new ArrayList<>();
        // Building from the double's string form keeps the short decimal value, so 0.1 stays 0.1
        // rather than becoming its binary expansion.
        point.add(new BigDecimal(String.valueOf(x)));
        point.add(new BigDecimal(String.valueOf(y)));
        points.add(point);
    }
    /**
     * Holds the reference line as x1, y1, x2, y2, length in string form. The default runs from
     * (0,0) to (1,0) with length 1, which makes getScale return 1.
     */
    private String[] values ={"0","0","1","0","1"};
    public void resetValues(){
        values = new String[]{"0","0","1","0","1"};
    }

    public void clearPoints() {
        points = new ArrayList<>();
    }

    /**
     * 获取相邻两点组成的线段的长度
     * @return
     */
    public List<List<Double>> getSegments() {
        int size = points.size();
        List<List<Double>> segments = new ArrayList<>();
        // 外环线段
        for (int i = 0; i < size; i++) {
            // The modulo wraps the last vertex to the first, so the closing edge is included. With
            // a single vertex the only edge has zero length and is dropped below.
            int j = (i + 1) % size;
            List<Double> segment = new ArrayList<>();
            segment.add(points.get(i).get(0).doubleValue());
            segment.add(points.get(i).get(1).doubleValue());
            segment.add(points.get(j).get(0).doubleValue());
            segment.add(points.get(j).get(1).doubleValue());
            appendSegmentLength(segment);
            // Each kept entry is [x1, y1, x2, y2, length]. Zero-length edges from repeated
            // consecutive vertices are skipped, and the length is rounded half-up to two decimals,
            // so 3.14159 becomes 3.14.
            if (new BigDecimal (segment.get(4)).compareTo(BigDecimal.ZERO)!=0){
                segment.set(4,new BigDecimal(segment.get(4)).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * 获取比例尺
     * @return
     */
    public BigDecimal getScale(){
        // Example: a reference line from (0,0) to (3,4) with length 10 has a coordinate length of
        // 5, giving a scale of 2.0000000000. The two reference points must differ, because a zero
        // length makes the division throw ArithmeticException.
        double x1 = Float.valueOf(values[0]);
        double y1 = Float.valueOf(values[1]);
        double x2 = Float.valueOf(values[2]);
        double y2 = Float.valueOf(values[3]);
        double lineLength = Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
        return new BigDecimal(values[4]).divide(new BigDecimal(String.valueOf(lineLength)),10, RoundingMode.HALF_UP);
    }

    /**
     * 获取多边形面积
     * 收尾闭合后，公式   S = 1/2 (x1*y2-x2*y1) + 1/2 (x2*y3-x3*y2) +......+ 1/2 (xn*y1-x1*yn)
     * @return
     */
    public double getArea() {
        int size = points.size();
        BigDecimal area = BigDecimal.ZERO;
        // 外环区域面积
        for (int i = 0; i < size; i++) {
            int j = (i + 1) % size;
            // Each shoelace term x_i*y_j - x_j*y_i is computed exactly. Example: the square
            // (0,0),(2,0),(2,2),(0,2) sums to 0+4+4+0 = 8, half of that is 4, and with the default
            // scale the area is 4.
            BigDecimal cross = points.get(i).get(0).multiply(points.get(j).get(1))
                    .subtract(points.get(j).get(0).multiply(points.get(i).get(1)));
            area = area.add(cross);
        }
        // The scale is applied twice because area grows with the square of length. The absolute
        // value makes clockwise and counter-clockwise vertex order give the same result, and with
        // no vertices the area is 0.
        return Math.abs(area.divide(new BigDecimal(2)).multiply(getScale()).multiply(getScale()).floatValue());
    }

    /**
     * 获取两个顶点之间的长度，追加到线段末尾
     * @param segment
     */
    public void appendSegmentLength(List<Double> segment) {
        boolean same = true;
        // Checks x1, y1, x2, y2 against the reference line. If they match, the known length is
        // used instead of a computed one.
        for (int n = 0;n<4;n++){
            Logger.log(segment.get(n)+":"+values[n]);
            // Values are compared numerically, so 0 and 0.0 match. Only the same direction
            // matches, so an edge running from (x2,y2) to (x1,y1) is computed normally.
            if(BigDecimal.valueOf(segment.get(n)).compareTo(new BigDecimal(values[n]))!=0){
                same = false;
                break;
            }
        }
        Double lineLength;
        if (same){
            // Using the stored length avoids the rounding inside getScale, so the edge (0,0)-(3,4)
            // with reference length 10 yields exactly 10.
            lineLength = Double.valueOf(values[4]);
        }else {
            lineLength =  Math.sqrt(Math.pow((segment.get(3) - segment.get(1)), 2) + Math.pow((segment.get(2) - segment.get(0)), 2));
            lineLength = new BigDecimal(String.valueOf(lineLength)).multiply(getScale()).doubleValue();
        }
        segment.add(lineLength);
    }

    public void setValues(double x1, double y1, double x2, double y2, double length) {
        Logger.log("set:"+x1+":"+y1+":"+x2+":"+y2);
        // Stored with String.valueOf so that appendSegmentLength compares against the same decimal
        // form that BigDecimal.valueOf produces for the segment's doubles.
        values = new String[]{String.valueOf(x1), String.valueOf(y1), String.valueOf(x2), String.valueOf(y2), String.valueOf(length)};
    }
}
