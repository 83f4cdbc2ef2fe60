/*
 * One stored recording row: a title, the file's name and path, when it was made, and two sync
 * flags. deleteFile removes the file on disk.
 */
package com.solteria.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;
import java.util.Date;

/**
 * A recording of a station's stream saved to a file; the Records tab lists these rows.
 */
public class Record {
    /**
     * The database assigns the id when the row is created; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String filePath;

    /**
     * DATE_LONG stores the date as milliseconds since the epoch in a number column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date date;

    @DatabaseField
    private boolean dropBoxSync;

    @DatabaseField
    private boolean gDriveSync;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDropBoxSync(boolean dropBoxSync) {
        this.dropBoxSync = dropBoxSync;
    }

    public void setgDriveSync(boolean gDriveSync) {
        this.gDriveSync = gDriveSync;
    }

    /** Removes the recorded file; true when it is gone. */
    public boolean deleteFile() {
        File file = new File(filePath);
        // A file that is already missing counts as gone, so deleting a row whose file was removed
        // earlier still returns true; the result is false only when an existing file could not be
        // deleted.
        return !file.exists() || file.delete();
    }
}
