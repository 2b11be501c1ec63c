/*
 * Holds one row of the DBEXERCISE table as a serializable object that DBExerciseDao fills from
 * cursors and binds to statements. The fields map to the columns one by one. The primitive int
 * fields match NOT NULL columns. The boxed Integer fields, and the String fields other than
 * Params, may be null and are stored as SQL NULL. Params must be set before saving because its
 * column is NOT NULL.
 */
package com.calrilia.musictheory.dao;

import java.io.Serializable;

/**
 * Entity mapped to table DBEXERCISE.
 */
public class DBExercise implements Serializable {

    /**
     * Null until the row is inserted. DBExerciseDao.updateKeyAfterInsert then writes the new row
     * id here.
     */
    private Long id;
    private String Title;
    /**
     * TrainingType, Custom and Difficulty are primitives, so they default to 0 on a new object and
     * are always bound when saving.
     */
    private int TrainingType;
    private int Custom;
    /** Not-null value. */
    private String Params;
    private int Difficulty;
    /**
     * Boxed, so a missing value round-trips as SQL NULL rather than being turned into 0.
     */
    private Integer PlayMode;
    private String PlayModeParams;
    private Integer Favorite;
    private String ExerciseOfTheDay;
    private Integer Archived;
    private Integer LearnModeId;

    /**
     * The no-argument and id-only constructors leave Params null, so it has to be set before an
     * insert.
     */
    public DBExercise() {
    }

    public DBExercise(Long id) {
        this.id = id;
    }

    /**
     * Full constructor used by DBExerciseDao.readEntity. Its arguments follow the column order
     * from 0 to 11.
     */
    public DBExercise(Long id, String Title, int TrainingType, int Custom, String Params, int Difficulty, Integer PlayMode, String PlayModeParams, Integer Favorite, String ExerciseOfTheDay, Integer Archived, Integer LearnModeId) {
        this.id = id;
        this.Title = Title;
        this.TrainingType = TrainingType;
        this.Custom = Custom;
        this.Params = Params;
        this.Difficulty = Difficulty;
        this.PlayMode = PlayMode;
        this.PlayModeParams = PlayModeParams;
        this.Favorite = Favorite;
        this.ExerciseOfTheDay = ExerciseOfTheDay;
        this.Archived = Archived;
        this.LearnModeId = LearnModeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getTrainingType() {
        return TrainingType;
    }

    public void setTrainingType(int TrainingType) {
        this.TrainingType = TrainingType;
    }

    public int getCustom() {
        return Custom;
    }

    public void setCustom(int Custom) {
        this.Custom = Custom;
    }

    /** Not-null value. */
    public String getParams() {
        return Params;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setParams(String Params) {
        this.Params = Params;
    }

    public int getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(int Difficulty) {
        this.Difficulty = Difficulty;
    }

    public Integer getPlayMode() {
        return PlayMode;
    }

    public void setPlayMode(Integer PlayMode) {
        this.PlayMode = PlayMode;
    }

    public String getPlayModeParams() {
        return PlayModeParams;
    }

    public void setPlayModeParams(String PlayModeParams) {
        this.PlayModeParams = PlayModeParams;
    }

    public Integer getFavorite() {
        return Favorite;
    }

    public void setFavorite(Integer Favorite) {
        this.Favorite = Favorite;
    }

    public String getExerciseOfTheDay() {
        return ExerciseOfTheDay;
    }

    public void setExerciseOfTheDay(String ExerciseOfTheDay) {
        this.ExerciseOfTheDay = ExerciseOfTheDay;
    }

    public Integer getArchived() {
        return Archived;
    }

    public void setArchived(Integer Archived) {
        this.Archived = Archived;
    }

    public Integer getLearnModeId() {
        return LearnModeId;
    }

    public void setLearnModeId(Integer LearnModeId) {
        this.LearnModeId = LearnModeId;
    }

}
