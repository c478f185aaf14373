package com.veldanor.veldanorApp.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "room_picture")
public class RoomPicture {

    /**
     * The constructor leaves this at 0. The insert binds 0 through nullif, so SQLite assigns the
     * id, and the object keeps 0 until the row is read back.
     */
    @PrimaryKey(autoGenerate = true)
    private int uuid;

    /**
     * A boxed Boolean, so a NULL column value comes back as null. The constructor does not set it,
     * so it stays null until setDisplayUnit is called.
     */
    @ColumnInfo(name = "display_unit")
    private Boolean displayUnit;

    @ColumnInfo(name = "file_name")
    private String fileName;

    /**
     * Also nullable: the DAO stores true as 1, false as 0 and null as NULL.
     */
    @ColumnInfo(name = "is_user_picture")
    private Boolean isUserPicture;

    /**
     * The primitive doubles map to NOT NULL REAL columns, so they can never be null and default to
     * 0.0.
     */
    @ColumnInfo(name = "line_width")
    private double lineWidth;

    @ColumnInfo(name = "line_real_width")
    private double realWidth;

    @ColumnInfo(name = "positionX")
    private double posX;

    @ColumnInfo(name = "positionY")
    private double posY;

    /**
     * The DAO builds every row it reads through this constructor and then fills uuid and
     * displayUnit through their setters.
     */
    public RoomPicture(String fileName, Boolean isUserPicture, double lineWidth, double realWidth, double posX, double posY) {
        setFileName(fileName);
        setIsUserPicture(isUserPicture);
        setLineWidth(lineWidth);
        setRealWidth(realWidth);
        setPosX(posX);
        setPosY(posY);
    }

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public Boolean getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(Boolean displayUnit) {
        this.displayUnit = displayUnit;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getIsUserPicture() {
        return isUserPicture;
    }

    public void setIsUserPicture(Boolean isUserPicture) {
        this.isUserPicture = isUserPicture;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public double getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(double realWidth) {
        this.realWidth = realWidth;
    }

    public double getPosX() {
        return posX;
    }

    public void setPosX(double posX) {
        this.posX = posX;
    }

    public double getPosY() {
        return posY;
    }

    public void setPosY(double posY) {
        this.posY = posY;
    }
}
