/*
 * Holds the connection settings and collected data for one remote flight line: id, name, base URL,
 * API version, type, key, last retrieval time, and lists of users, pilots, rounds and available
 * API numbers. It is a JPA entity keyed by flightLineId and is written by Jackson with null fields
 * left out. The constructors chain down to the no-argument one, so every instance starts the same
 * way before its id, URL, name and version are filled in. getEndpointUrl derives the request
 * address from the URL and version. The nested mix-in names the lists and retrieval time, so a
 * mapper that applies it writes only the scalar details.
 */
package score.core.flightline;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;

import score.Main;
import score.core._BaseObject;

import sputnik.flightline.core.Pilot;
import sputnik.flightline.core.Round;
import sputnik.flightline.core.User;

@Entity
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FlightLine extends _BaseObject implements Serializable {
	
	// JPA, Jackson
	@Id
	@JsonProperty private Integer flightLineId;
	/**
	 * getEndpointUrl appends this number as the last path segment; when it is null nothing is
	 * appended.
	 */
	@JsonProperty private Integer flightLineAPIVersion;
	@JsonProperty private String flightLineName;
	@JsonProperty private String flightLineUrl;
	@JsonProperty private String flightLineType;
	@JsonIgnore private String flightLineAPIkey;
	@JsonProperty private Timestamp lastDataRetrievalTime;
	@JsonProperty private List<User> users;
	@JsonProperty private List<Pilot> pilots;
	/**
	 * Created here rather than in the no-argument constructor, but either way all four lists start
	 * empty and non-null after any constructor.
	 */
	@JsonProperty private List<Round> rounds = new ArrayList<Round>();
	@JsonProperty private List<Integer> flightLineAvailableAPIs;
	
	/* -------------------------------------------------------------------------
	   JACKSON MIX-IN THAT LEAVES OUT THE LISTS AND THE RETRIEVAL TIME
	   ------------------------------------------------------------------------- */
	@JsonIgnoreProperties(value={"users","pilots","rounds","lastDataRetrievalTime"})
	public abstract class FlightLineDetailsMixin { }
	
	/**
	 * Every other constructor chains here, so each instance passes
	 * Main.flightLineFieldChangeNotifier to the base class and gets fresh empty lists.
	 */
	public FlightLine() {
		super( Main.flightLineFieldChangeNotifier );
		users = new ArrayList<User>();
		pilots = new ArrayList<Pilot>();
		flightLineAvailableAPIs = new ArrayList<Integer>();
	}
	public FlightLine( Integer flightLineId, String flightLineUrl ) {
		this();
		this.flightLineId = flightLineId;
		this.flightLineUrl = flightLineUrl;
		// Default display name built from the id, e.g. id 7 gives "FlightLine 7"; the three- and
		// four-argument constructors then overwrite it.
		this.flightLineName = "FlightLine " + flightLineId;
	}
	public FlightLine( Integer flightLineId, String flightLineUrl, String flightLineName ) {
		this( flightLineId, flightLineUrl );
		this.flightLineName = flightLineName;
	}
	public FlightLine( Integer flightLineId, String flightLineUrl, String flightLineName, Integer flightLineAPIVersion ) {
		this( flightLineId, flightLineUrl, flightLineName );
		this.flightLineAPIVersion = flightLineAPIVersion;
	}
	public String getFlightLineType() {
		return flightLineType;
	}
	public void setFlightLineType(String flightLineType) {
		this.flightLineType = flightLineType;
	}
	public Timestamp getLastDataRetrievalTime() {
		return lastDataRetrievalTime;
	}
	public void setLastDataRetrievalTime(Timestamp lastDataRetrievalTime) {
		this.lastDataRetrievalTime = lastDataRetrievalTime;
	}

	/**
	 * Stamps the current system time in milliseconds.
	 */
	public void setLastDataRetrievalTime() {
		this.lastDataRetrievalTime = new Timestamp( System.currentTimeMillis() );
	}
	/**
	 * Takes seconds since the Unix epoch and multiplies by 1000 because Timestamp counts
	 * milliseconds, e.g. 90 becomes 90000 ms.
	 */
	public void setLastDataRetrievalTime( long unixTime ) {
		this.lastDataRetrievalTime = new Timestamp( unixTime * 1000L );
	}

	public List<Integer> getFlightLineAvailableAPIs() {
		return flightLineAvailableAPIs;
	}
	public void setFlightLineAvailableAPIs(List<Integer> apis) {
		this.flightLineAvailableAPIs = apis;
	}	

	
	/**
	 * The add methods append to whatever list the matching setter last installed; they rely on
	 * that list being non-null, which the constructors provide until a setter replaces it.
	 */
	public void addPilot( Pilot p ) {
		pilots.add( p );
	}
	
	public void addUser( User u ) {
		users.add( u );
	}
	
	public void addRound( Round r ) {
		rounds.add( r );
	}
	
	public Integer getFlightLineId() {
		return flightLineId;
	}
	public void setFlightLineId(Integer flightLineId) {
		this.flightLineId = flightLineId;
	}
	public List<User> getUsers() {
		return users;
	}
	public void setUsers(List<User> users) {
		this.users = users;
	}
	public List<Round> getRounds() {
		return rounds;
	}
	public void setRounds(List<Round> rounds) {
		this.rounds = rounds;
	}
	public List<Pilot> getPilots() {
		return pilots;
	}
	public void setPilots(List<Pilot> pilots) {
		this.pilots = pilots;
	}
	
	/**
	 * Ignored by Jackson so the derived address is not written as a property. Joins URL and
	 * version with exactly one slash: "srv/api" or "srv/api/" with version 2 both give
	 * "srv/api/2", and a null version gives just the URL with a trailing slash, e.g. "srv/api/".
	 * Returns null when no URL is set.
	 */
	@JsonIgnore
	public String getEndpointUrl(){
		if (flightLineUrl == null) { return null; }
		
		String suffix = (flightLineAPIVersion == null ? "" : flightLineAPIVersion.toString() );
		
		if (flightLineUrl.endsWith("/")){
			return flightLineUrl + suffix;
		}else{
			return flightLineUrl + "/" + suffix;
		}
		
	}
	public String getFlightLineUrl() {
		return flightLineUrl;
	}
	public void setFlightLineUrl(String flightLineUrl) {
		this.flightLineUrl = flightLineUrl;
	}
	public String getFlightLineName() {
		return flightLineName;
	}
	public void setFlightLineName(String flightLineName) {
		this.flightLineName = flightLineName;
	}
	public Integer getFlightLineAPIVersion() {
		return flightLineAPIVersion;
	}
	public void setFlightLineAPIVersion(Integer flightLineAPIVersion) {
		this.flightLineAPIVersion = flightLineAPIVersion;
	}


	public String getFlightLineAPIkey() {
		return flightLineAPIkey;
	}


	public void setFlightLineAPIkey(String flightLineAPIkey) {
		this.flightLineAPIkey = flightLineAPIkey;
	}
	
}
