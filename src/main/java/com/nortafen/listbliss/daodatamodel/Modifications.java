/*
 * Holds one queued change as a bean whose fields map column for column to MODIFICATIONS through
 * ModificationsDao. Every field is boxed, so null marks an unset value and is stored as SQL NULL.
 * The id stays null until an insert writes SQLite's row id back into it.
 */
package com.nortafen.listbliss.daodatamodel;

/**
 * Entity for one pending change (entity name, property key, entity uuid) for the sync; is_next_batch marks one queued while a sync ran.
 */
public class Modifications {
    private Long id;
    private String entityName;
    private String key;
    private String uuid;
    /**
     * Three states: null, false or true, which ModificationsDao stores as NULL, 0 or 1.
     */
    private Boolean isNextBatch;

    public Modifications() {
    }

    public Modifications(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Boolean getIsNextBatch() {
        return isNextBatch;
    }

    public void setIsNextBatch(Boolean isNextBatch) {
        this.isNextBatch = isNextBatch;
    }

    public Modifications(Long id, String entityName, String key, String uuid, Boolean isNextBatch) {
        this.id = id;
        this.entityName = entityName;
        this.key = key;
        this.uuid = uuid;
        this.isNextBatch = isNextBatch;
    }

    /**
     * Returns the same field as getEntityName, just as getNextBatch below returns the same field
     * as getIsNextBatch, so either name reads one value.
     */
    public String getEntity() {
        return entityName;
    }

    public Boolean getNextBatch() {
        return isNextBatch;
    }


}
