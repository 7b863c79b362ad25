/*
 * Stores one pilot's registration as a JPA entity keyed by pilotId and serialized with Jackson
 * field by field. Each constructor reaches the no-argument one first, directly or through the
 * chain, so freestyle starts true, both custom-class flags start false and active starts true
 * unless the ten-argument constructor overrides them. The shorter constructors fill the id, name
 * and the two numeric ids, with imacClass added in the five-argument form.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="pilot")
public class Pilot implements Serializable {

	@Id
	@JsonProperty
	private Integer pilotId;
	@JsonProperty
	private Integer primaryId;
	@JsonProperty
	private Integer secondaryId;
	@JsonProperty
	private String fullName;
	@JsonProperty
	private String airplane;
	/**
	 * Primitive, so it cannot be null; Java's default is false, but the no-argument constructor
	 * sets it true and every constructor passes through that one.
	 */
	@JsonProperty
	private boolean freestyle;
	@JsonProperty
	private String imacClass;
	/**
	 * Jackson builds a Pilot through the no-argument constructor, so flags missing from the JSON
	 * keep these defaults.
	 */
	@JsonProperty
	private boolean in_customclass1 = false;
	@JsonProperty
	private boolean in_customclass2 = false;
	/**
	 * True for pilots built by any constructor except the ten-argument one, which takes it
	 * explicitly.
	 */
	@JsonProperty
	private boolean active = true;

	public Pilot() {
		this.freestyle = true;
	}

	public Pilot(Integer pilotId) {
		this();
		this.pilotId = pilotId;
	}

	public Pilot(Integer pilotId, String fullName, Integer primaryId,
	             Integer secondaryId) {
		this(pilotId);
		this.fullName = fullName;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	public Pilot(Integer pilotId, String fullName, Integer primaryId,
	             Integer secondaryId, String imacClass) {
		this(pilotId, fullName, primaryId, secondaryId);
	    this.imacClass = imacClass;
	}

	/**
	 * Chains to the four-argument constructor rather than the five-argument one and sets imacClass
	 * itself, which gives the same result.
	 */
	public Pilot(Integer pilotId, String fullName, Integer primaryId,
	             Integer secondaryId, String imacClass, String airplane,
	             boolean freestyle, boolean in_customclass1, boolean in_customclass2, boolean active) {
		this(pilotId, fullName, primaryId, secondaryId);
		this.imacClass = imacClass;
		this.airplane = airplane;
		this.freestyle = freestyle;
		this.in_customclass1 = in_customclass1;
		this.in_customclass2 = in_customclass2;
		this.active = active;
	}

	public Integer getPilotId() {
		return this.pilotId;
	}

	public void setPilotId(Integer pilotId) {
		this.pilotId = pilotId;
	}

	public Integer getPrimaryId() {
		return this.primaryId;
	}

	public void setPrimaryId(Integer primaryId) {
		this.primaryId = primaryId;
	}

	public Integer getSecondaryId() {
		return this.secondaryId;
	}

	public void setSecondaryId(Integer secondaryId) { this.secondaryId = secondaryId; }

	public String getFullName() {
		return this.fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAirplane() { return this.airplane; }

	public void setAirplane(String airplane) { this.airplane = airplane; }

	public boolean isFreestyle() { return this.freestyle; }

	public void setFreestyle(boolean freestyle) { this.freestyle = freestyle; }

	public String getImacClass() { return this.imacClass; }

	public void setImacClass(String imacClass) { this.imacClass = imacClass; }

	public boolean isIn_customclass1() { return this.in_customclass1; }

	public void setIn_customclass1(boolean in_customclass1) { this.in_customclass1 = in_customclass1; }

	public boolean isIn_customclass2() { return this.in_customclass2; }

	public void setIn_customclass2(boolean in_customclass2) { this.in_customclass2 = in_customclass2; }

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
