/*
 * Persists one judge's scoring sheet for one pilot within a flight and round, and carries it to
 * and from JSON. The constructors form a chain: each takes one more optional field and delegates
 * to the one with one fewer argument, so the four-argument constructor always runs first and later
 * ones only set or overwrite fields. Scores are owned children: addScore creates each Score
 * pointing back at this sheet and appends it to the list that JPA cascades and orphan-removes.
 * Loading a sheet eagerly pulls in its flight, round, pilot and all its scores in the same load.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * The unique constraint allows at most one sheet per combination of flight, round, pilot and judge
 * number, so the database rejects an insert of a second sheet with the same four values.
 */
@Entity
@Table(name = "sheet", uniqueConstraints = {@UniqueConstraint(columnNames = {"flightId", "roundId", "pilotId", "judgeNum"})})
public class Sheet implements Serializable {
    // No generation strategy is declared, so the id must be supplied through a constructor or
    // setSheetId before the sheet is persisted.
    @Id
    @JsonProperty
    private Integer sheetId;

    // Flight and round are mapped as non-null foreign keys but are left out of JSON, so a
    // serialised sheet names neither; pilot, by contrast, is serialised in full.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "flightId", nullable = false)
    @JsonIgnore
    private Flight flight;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "roundId", nullable = false)
    @JsonIgnore
    private Round round;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "pilotId", nullable = false)
    private Pilot pilot;

    @JsonProperty
    private Integer judgeNum;
    @JsonProperty
    private String judgeName;

    @JsonProperty
    private String scribeName;
    @JsonProperty
    private String comment;

    // Set from the mppPenalty constructor argument; the names differ but they are the same flag.
    @JsonProperty
    private boolean mppFlag;
    @JsonProperty
    private boolean flightZeroed;
    @JsonProperty
    private String zeroReason;
    @JsonProperty
    private String phase;

    // The Score side owns the link through its sheet field: CascadeType.ALL saves and deletes
    // scores together with the sheet, and orphanRemoval deletes any score dropped from this list.
    // The list starts empty so addScore works on a freshly built sheet.
    @Column(name = "scores")
    @OneToMany(fetch = FetchType.EAGER, mappedBy = "sheet", orphanRemoval = true, cascade = CascadeType.ALL)
    @JsonProperty(value = "scores")
    private List<Score> scores = new ArrayList<>();

    public Sheet() {
    }

    // Base of the constructor chain: it sets phase to "E" as the default, so only the
    // eleven-argument form can choose another phase.
    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum) {
        this();
        this.sheetId = sheetId;
        this.flight = flight;
        this.pilot = pilot;
        this.phase = "E";
        this.judgeNum = judgeNum;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName) {
        this(sheetId, flight, pilot, judgeNum);
        this.judgeName = judgeName;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName) {
        this(sheetId, flight, pilot, judgeNum, judgeName);
        this.scribeName = scribeName;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName, String comment) {
        this(sheetId, flight, pilot, judgeNum, judgeName, scribeName);
        this.comment = comment;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName, String comment, boolean mppPenalty) {
        this(sheetId, flight, pilot, judgeNum, judgeName, scribeName, comment);
        this.mppFlag = mppPenalty;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName, String comment, boolean mppPenalty, boolean flightZeroed) {
        this(sheetId, flight, pilot, judgeNum, judgeName, scribeName, comment, mppPenalty);
        this.flightZeroed = flightZeroed;
    }

    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName, String comment, boolean mppPenalty, boolean flightZeroed,
                 String zeroReason) {
        this(sheetId, flight, pilot, judgeNum, judgeName, scribeName, comment, mppPenalty,
                flightZeroed);
        this.zeroReason = zeroReason;
    }

    // Runs the whole chain, so phase is first set to "E" and then replaced by the argument;
    // passing null leaves phase null rather than "E".
    public Sheet(Integer sheetId, Flight flight, Pilot pilot, Integer judgeNum, String judgeName,
                 String scribeName, String comment, boolean mppPenalty, boolean flightZeroed,
                 String zeroReason, String phase) {
        this(sheetId, flight, pilot, judgeNum, judgeName, scribeName, comment, mppPenalty,
                flightZeroed, zeroReason);
        this.phase = phase;
    }

    // Builds a Score linked back to this sheet and appends it, so the score is saved with the
    // sheet through the cascade. Nothing checks for an existing score with the same figureNum, so
    // two calls for one figure keep both scores. The new Score is returned so the caller can
    // adjust it.
    public Score addScore(Integer figureNum, float score, long scoreTime, boolean breakPenalty) {
        Score s = new Score(this, figureNum, score, scoreTime, breakPenalty);
        scores.add(s);
        return s;
    }

    public Integer getSheetId() {
        return sheetId;
    }

    public void setSheetId(Integer sheetId) {
        this.sheetId = sheetId;
    }

    public Flight getFlight() {
        return flight;
    }

    public void setFlight(Flight flight) {
        this.flight = flight;
    }

    public void setPilot(Pilot pilot) {
        this.pilot = pilot;
    }

    public Pilot getPilot() {
        return pilot;
    }

    public Integer getJudgeNum() {
        return judgeNum;
    }

    public void setJudgeNum(Integer judgeNum) {
        this.judgeNum = judgeNum;
    }

    public String getJudgeName() {
        return judgeName;
    }

    public void setJudgeName(String judgeName) {
        this.judgeName = judgeName;
    }

    public String getScribeName() {
        return scribeName;
    }

    public void setScribeName(String scribeName) {
        this.scribeName = scribeName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getMppFlag() {
        return mppFlag;
    }

    public void setMppFlag(boolean mppFlag) {
        this.mppFlag = mppFlag;
    }

    public boolean isFlightZeroed() {
        return flightZeroed;
    }

    public void setFlightZeroed(boolean flightZeroed) {
        this.flightZeroed = flightZeroed;
    }

    public String getZeroReason() {
        return zeroReason;
    }

    public void setZeroReason(String zeroReason) {
        this.zeroReason = zeroReason;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    // Returns the live list, not a copy: adding to it changes what JPA saves, and removing from it
    // deletes score rows through orphanRemoval.
    public List<Score> getScores() {
        return scores;
    }

    // Replaces the list wholesale; every Score in it must already point to this sheet, since the
    // Score side holds the foreign key.
    public void setScores(List<Score> scores) {
        this.scores = scores;
    }
}
