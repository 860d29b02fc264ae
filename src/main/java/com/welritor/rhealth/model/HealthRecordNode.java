/*
 * Collects chart points per info key across many HealthNode groups. putNext appends one point for
 * each entity of the given node, carrying its key, creation time and numeric value.
 * putNextGroupLast instead puts, at the front of each key's list, a point holding only the key, so
 * its value is 0 and its creation time is 0. A key's list is created on first use. The map
 * returned by getChartPoints() is the internal one.
 */
package com.welritor.rhealth.model;

import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.MapListEntity;
import com.welritor.rhealth.library.util2.NumberChecks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HealthRecordNode extends HealthNode {

    /**
     * Maps each info key to its points, ordered by the put calls that added them.
     */
    private final HashMap<String, List<ChartPoint>> chartPoints = new HashMap<>();


    public HealthRecordNode(String healthType) {
        super(healthType);
    }

    /**
     * Returns the field itself, so changes made by a caller change this node.
     */
    public HashMap<String, List<ChartPoint>> getChartPoints() {
        return chartPoints;
    }

    public List<ChartPoint> getChartPoints(String key) {
        // Returns null for a key that has never received a point.
        return chartPoints.get(key);
    }

    public void putNext(HealthNode healthNode) {
        Collection<HealthInfoEntity> healthInfoEntityList = healthNode.getHealthInfoList();
        for (HealthInfoEntity healthInfo : healthInfoEntityList) {
            String healthKey = healthInfo.getKey();
            if (!chartPoints.containsKey(healthKey)) {
                chartPoints.put(healthKey, new ArrayList<ChartPoint>());
            }
            List<ChartPoint> pointList = chartPoints.get(healthInfo.getKey());
            pointList.add(new ChartPoint(healthInfo));
        }
    }

    public void putNextGroupLast(HealthNode healthNode) {
        Collection<HealthInfoEntity> healthInfoEntityList = healthNode.getHealthInfoList();
        for (HealthInfoEntity healthInfo : healthInfoEntityList) {
            String healthKey = healthInfo.getKey();
            if (!chartPoints.containsKey(healthKey)) {
                chartPoints.put(healthKey, new ArrayList<ChartPoint>());
            }
            List<ChartPoint> pointList = chartPoints.get(healthInfo.getKey());
            // Inserting at index 0 shifts every existing point for this key one place along.
            pointList.add(0, new ChartPoint(healthKey));
        }
    }

    public final static class ChartPoint extends MapListEntity {

        /**
         * Field initializers run before this body, so the 0f default of value does not overwrite
         * the value set here.
         */
        public ChartPoint(HealthInfoEntity entity) {
            this.key = entity.getKey();
            this.createTime = entity.getCreatedate();
            setValue(entity.getValue());
        }

        public ChartPoint(String key) {
            this.key = key;
        }

        public float getValue() {
            return value;
        }

        public long getCreateTime() {
            return createTime;
        }

        public ChartPoint setValue(String value) {
            // Text that NumberChecks.isNumber rejects becomes 0. Accepted text such as "12.5"
            // parses to 12.5f.
            this.value = NumberChecks.isNumber(value) ? Float.parseFloat(value) : 0f;
            return this;
        }

        /**
         * Boxed but never null: it starts at 0f, and setValue only assigns a parsed float or 0f,
         * so the unboxing in getValue cannot fail.
         */
        private Float value = 0f;
        private long createTime;
        private final String key;

        @Override
        public String getKey() {
            return key;
        }
    }

}
