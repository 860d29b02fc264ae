package com.welritor.rhealth.db.entities;

import com.welritor.rhealth.library.util2.UuidGenerator;

/**
 * The last synced update time of one kind of data (key), and whether a sync of it is running
 * (progress 1).
 */
public class SyncEntity {

    private String id;
    private String key;
    private Long updated;
    private Integer progress = 0;

    public SyncEntity() {
    }

    public SyncEntity(String key, Long updated) {
        this.id = UuidGenerator.randomUuid();
        this.key = key;
        this.updated = updated;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
