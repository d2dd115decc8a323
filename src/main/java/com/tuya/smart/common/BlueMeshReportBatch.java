/*
 * Immutable pairing of a topic id with a list of mesh batch report beans. The list reference is
 * stored and returned exactly as passed in, so every holder of it sees the same list.
 */
package com.tuya.smart.common;

import com.tuya.smart.interior.device.bean.BlueMeshBatchReportBean;

import java.util.List;

public class BlueMeshReportBatch {

    private final String topicId;
    private final List<BlueMeshBatchReportBean> reports;

    public BlueMeshReportBatch(String topicId, List<BlueMeshBatchReportBean> reports) {
        this.topicId = topicId;
        this.reports = reports;
    }

    public List<BlueMeshBatchReportBean> getReports() {
        return reports;
    }

    public String getTopicId() {
        return topicId;
    }
}
