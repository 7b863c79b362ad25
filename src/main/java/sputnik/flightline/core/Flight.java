/*
 * Models one flight within a round as a JPA entity, identified by flightId, its parent Round,
 * noteFlightId and sequenceNum together, and owning a list of Sheet entities. Constructors chain
 * by adding one argument at a time, ending with the one that links the parent round. Sheets are
 * fetched eagerly and cascade with the flight; a sheet dropped from the list is deleted as an
 * orphan when the persistence context flushes.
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

@Entity
@Table(name="flight")
public class Flight implements Serializable {

    @Id
	@JsonProperty
    private Integer flightId = null;

    /**
     * With this ignored, serializing a Round does not recurse from each flight back into its
     * round; a flight read from JSON has a null round until setRound is called.
     */
    @Id
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="roundId", nullable=false)
	@JsonIgnore
    private Round round = null;

    @Id
	@JsonProperty
	private Integer noteFlightId;
    @Id
	@JsonProperty
    private Integer sequenceNum = null;

	/**
	 * Because this side uses mappedBy, the Sheet's own flight field decides the stored link, not
	 * membership in this list.
	 */
	@JsonProperty("sheets")
    @OneToMany(fetch=FetchType.EAGER, orphanRemoval=true, mappedBy="flight",
               cascade=CascadeType.ALL)
    @Column(name="sheets")
    private List<Sheet> sheets = new ArrayList<>();

    public Flight() {

    }

    public Flight(Integer flightId) {
        this();
        this.flightId = flightId;
    }

    public Flight(Integer flightId, Integer noteFlightId) {
        this(flightId);
		this.noteFlightId = noteFlightId;
    }

    public Flight(Integer flightId, Integer noteFlightId, Integer sequenceNum) {
        this(flightId, noteFlightId);
        this.sequenceNum = sequenceNum;
    }

    public Flight(Integer flightId, Integer noteFlightId, Integer sequenceNum, Round round) {
        this(flightId,noteFlightId,sequenceNum);
        this.round = round;
    }

    public Round getRound() {
        return this.round;
    }

    public void setRound(Round round) {
        this.round = round;
    }

    public Integer getFlightId() {
        return this.flightId;
    }

    public void setFlightId(Integer flightId) {
        this.flightId = flightId;
    }

    public Integer getSequenceNum() {
        return this.sequenceNum;
    }

    public void setSequenceNum(Integer sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

	public Integer getNoteFlightId() {
		return this.noteFlightId;
	}

	public void setNoteFlightId(Integer noteFlightId) {
		this.noteFlightId = noteFlightId;
	}

    public List<Sheet> getSheets() {return this.sheets; }

    public void setSheets(List<Sheet> sheets) {
        this.sheets = sheets;
    }

    /**
     * Only appends; the sheet's link back to this flight must be set separately for it to be
     * stored under this flight.
     */
    public void addSheet(Sheet sheet) {
        this.sheets.add(sheet);
    }
}
