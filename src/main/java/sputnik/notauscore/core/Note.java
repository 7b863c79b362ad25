/*
 * Maps one row of the ffam_note table to a JPA entity that Jackson also reads and writes as JSON;
 * the class carries only fields and their getters and setters, with no logic.
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ffam_note")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Note implements Serializable {

    @Id
    @JsonProperty
    private Integer volId;

    @Id
    @JsonProperty
    private Integer pilId;

    @Id
    @JsonProperty
    private Integer jugeId;

    @Id
    @JsonProperty
    private Integer figPosition;

    @JsonProperty
    private String note;

    /**
     * Not part of the key; LowerCaseStrategy turns it into the JSON property "jugepos", just as
     * volId becomes "volid".
     */
    @JsonProperty
    private Integer jugePos;

    public Integer getVolId() {
        return volId;
    }

    public void setVolId(Integer volId) {
        this.volId = volId;
    }

    public Integer getPilId() {
        return pilId;
    }

    public void setPilId(Integer pilId) {
        this.pilId = pilId;
    }

    public Integer getJugeId() {
        return jugeId;
    }

    public void setJugeId(Integer jugeId) {
        this.jugeId = jugeId;
    }

    public Integer getFigPosition() {
        return figPosition;
    }

    public void setFigPosition(Integer figPosition) {
        this.figPosition = figPosition;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getJugePos() {
        return jugePos;
    }

    public void setJugePos(Integer jugePos) {
        this.jugePos = jugePos;
    }
}
