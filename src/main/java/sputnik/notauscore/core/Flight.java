/*
 * Maps one flight row to JPA and JSON, and carries the flight's notes and a list of integers named
 * mpps for transfer only. Links to the competition, phase, programme and others are plain Integer
 * ids, not JPA associations, so nothing here loads the referenced rows.
 * Competition.hasValidFlights reads the notes list to check each note's pilot against the
 * competition's pilots.
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ffam_vol")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Flight implements Serializable {
    /**
     * Assigned by the caller or the incoming JSON. JSON names are the field names lowercased, so
     * volId travels as "volid".
     */
    @Id
    @JsonProperty
    private Integer volId;
    @JsonProperty
    private Integer volNum;
    /**
     * Plain id value: a Flight placed in Competition.flights is not checked to carry that
     * competition's cmpId, and prgId is not checked against Figure.prgId or any programme.
     */
    @JsonProperty
    private Integer cmpId;
    @JsonProperty
    private Integer phaseId;
    @JsonProperty
    private Integer prgId;
    @JsonProperty
    private Integer clgId;
    @JsonProperty
    private Integer volPos;
    @JsonProperty
    private Integer line;
    @JsonProperty
    private String volStatus;
    @JsonProperty
    private Integer volScreenDisp;
    @JsonProperty
    private Integer volDir;
    @JsonProperty
    private Integer known;
    @JsonProperty
    private Integer roundn;

    /**
     * Transient like mpps below, so neither list is stored in ffam_vol. A flight loaded by JPA has
     * both null until they are set, and Competition.hasValidFlights then treats null notes as no
     * notes.
     */
    @JsonProperty
    @Transient
    private List<Note> notes;

    @JsonProperty
    @Transient
    private List<Integer> mpps;


    public Integer getVolId() {
        return volId;
    }

    public void setVolId(Integer volId) {
        this.volId = volId;
    }

    public Integer getVolNum() {
        return volNum;
    }

    public void setVolNum(Integer volNum) {
        this.volNum = volNum;
    }

    public Integer getCmpId() {
        return cmpId;
    }

    public void setCmpId(Integer cmpId) {
        this.cmpId = cmpId;
    }

    public Integer getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(Integer phaseId) {
        this.phaseId = phaseId;
    }

    public Integer getPrgId() {
        return prgId;
    }

    public void setPrgId(Integer prgId) {
        this.prgId = prgId;
    }

    public Integer getClgId() {
        return clgId;
    }

    public void setClgId(Integer clgId) {
        this.clgId = clgId;
    }

    public Integer getVolPos() {
        return volPos;
    }

    public void setVolPos(Integer volPos) {
        this.volPos = volPos;
    }

    public Integer getLine() {
        return line;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public String getVolStatus() {
        return volStatus;
    }

    public void setVolStatus(String volStatus) {
        this.volStatus = volStatus;
    }

    public Integer getVolScreenDisp() {
        return volScreenDisp;
    }

    public void setVolScreenDisp(Integer volScreenDisp) {
        this.volScreenDisp = volScreenDisp;
    }

    public Integer getVolDir() {
        return volDir;
    }

    public void setVolDir(Integer volDir) {
        this.volDir = volDir;
    }

    public Integer getKnown() {
        return known;
    }

    public void setKnown(Integer known) {
        this.known = known;
    }

    public Integer getRoundn() {
        return roundn;
    }

    public void setRoundn(Integer roundn) {
        this.roundn = roundn;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    /**
     * Returns the live list, not a copy, and may be null.
     */
    public List<Integer> getMpps() {
        return mpps;
    }

    public void setMpps(List<Integer> mpps) {
        this.mpps = mpps;
    }

}
