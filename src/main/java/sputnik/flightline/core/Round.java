/*
 * Represents one round on a flight line as a JPA entity and a JSON document, owning its Flight
 * entities. Flights load eagerly, cascade every persistence operation from the round, and are
 * deleted when removed from the list. The two- and three-argument addFlight methods build a Flight
 * already linked back to this round and append it, while addFlight(Flight) only appends. Unknown
 * JSON properties are skipped on input rather than failing the read.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="round")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Round implements Serializable {

	@Id
	@JsonProperty
	private Integer roundId;
    @JsonProperty
    private Integer flightLine;
    @JsonProperty
    private String imacClass;
    @JsonProperty
    private String imacType;
    @JsonProperty
    private Integer roundNum;
    @JsonProperty
    private Integer compRoundNum;
    @JsonProperty
    private String schedId;
	@JsonProperty
	private Integer sequences;
    @JsonProperty
    private String phase;
    @JsonProperty
    private String status;
    @JsonProperty
    private Integer startTime;
    @JsonProperty
    private Integer finishTime;

	/**
	 * Mapped by Flight.round, so the stored link comes from each flight's round field, which JSON
	 * input does not fill because that field is ignored there.
	 */
	@JsonProperty("flights")
	@OneToMany(fetch=FetchType.EAGER, orphanRemoval=true, mappedBy="round",
	           cascade=CascadeType.ALL)
	@Column(name="flights")
	private List<Flight> flights = new ArrayList<Flight>();

	public Round() {

	}

	public Integer getRoundId() {
		return this.roundId;
	}

	public void setRoundId(Integer roundId) {
		this.roundId = roundId;
	}

    public Integer getFlightLine() {
        return this.flightLine;
    }

    public void setFlightLine(Integer flightLine) {
        this.flightLine = flightLine;
    }

	public String getImacClass() { return this.imacClass; }

	public void setImacClass(String imacClass) { this.imacClass = imacClass; }

	public String getImacType() { return this.imacType; }

	public void setImacType(String imacType) { this.imacType = imacType; }

	public Integer getRoundNum() { return this.roundNum; }

	public void setRoundNum(Integer roundNum) { this.roundNum = roundNum;}

	public Integer getCompRoundNum() {
		return this.compRoundNum;
	}

	public void setCompRoundNum(Integer compRoundNum) { this.compRoundNum = compRoundNum;}

	public String getSchedId() { return this.schedId; }

	public void setSchedId(String schedId) { this.schedId = schedId; }

	public Integer getSequences() {
		return this.sequences;
	}

	public void setSequences(Integer sequences) { this.sequences = sequences; }

	public String getPhase() { return this.phase; }

	public void setPhase(String phase) { this.phase = phase; }

	public String getStatus() { return this.status; }

	public void setStatus(String status) { this.status = status; }

	public Integer getStartTime() { return this.startTime; }

	public void setStartTime(Integer startTime) { this.startTime = startTime; }

	public Integer getFinishTime() { return this.finishTime; }

	public void setFinishTime(Integer finishTime) { this.finishTime = finishTime; }

	public List<Flight> getFlights() {return this.flights; }

	/**
	 * Replaces the list instance; the new flights still need their round set to be stored under
	 * this round.
	 */
	public void setFlights(List<Flight> flights) {
		this.flights = flights;
	}

	/**
	 * Appends the given flight as is; its round is not touched, so the caller must link it.
	 */
	public void addFlight(Flight flight) {
		this.flights.add(flight);
	}

	public Flight addFlight(Integer flightId, Integer noteFlightId,
                            Integer sequenceNum) {
		// Passing this sets the flight's round, so the new flight is persisted under this round
		// through the cascade when the round is.
		Flight f = new Flight(flightId, noteFlightId, sequenceNum, this);
        flights.add(f);
        return f;
	}

    public Flight addFlight(Integer noteFlightId, Integer sequenceNum) {
        // flightId stays null; otherwise the same as the three-argument form.
        Flight f = new Flight(null, noteFlightId, sequenceNum, this);
        flights.add(f);
        return f;
    }
}
