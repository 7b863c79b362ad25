/*
 * Holds one figure of a schedule as a JPA entity and a Jackson-serialized object, keyed jointly by
 * figureNum and schedId. The constructors chain from fewest to most arguments, each calling the
 * next-smaller one and then setting its extra fields, so any field a constructor does not take
 * stays null. schedId is stored by JPA but kept out of JSON, so a figure read from JSON has no
 * schedule until setSchedId is called.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="figure")
public class Figure implements Serializable {
    @Id
	@JsonProperty
    private Integer figureNum;

    /**
     * Length 8 matches the schedId column of Sequence, whose figures collection is mapped by this
     * field.
     */
    @Id
    @Column(length = 8)
	@JsonIgnore
    private String schedId;

    @JsonProperty
    @Column(length = 20)
    private String shortDesc;

    @JsonProperty
    @Column(length = 2128)
    private String longDesc;

    /**
     * No length is given, so the JPA default of 255 characters applies.
     */
    @JsonProperty
    private String spokenText;

	@JsonProperty
	private Integer rule;

    @JsonProperty
    private Integer k;

    public Figure() {}

    public Figure(Integer figureNum, String schedId) {
		this();
        this.figureNum = figureNum;
        this.schedId = schedId;
    }

    public Figure(Integer figureNum, String schedId, String longDesc, Integer k) {
        this(figureNum, schedId);
        this.longDesc = longDesc;
        this.k = k;
    }

	public Figure(Integer figureNum, String schedId, String longDesc, Integer k, Integer rule) {
		this(figureNum, schedId, longDesc, k);
		this.rule = rule;
	}

    /**
     * Argument order puts longDesc before shortDesc, unlike the field order; swapping them at a
     * call site still compiles because both are String.
     */
    public Figure(Integer figureNum, String schedId, String longDesc, String shortDesc, String spokenText, Integer k, Integer rule) {
		this(figureNum, schedId, longDesc, k, rule);
        this.shortDesc = shortDesc;
        this.spokenText = spokenText;
    }

    public Integer getFigureNum() {
        return this.figureNum;
    }

    public void setFigureNum(Integer figureNum) {
        this.figureNum = figureNum;
    }

    public String getSchedId() {
        return this.schedId;
    }

    public void setSchedId(String schedId) {
        this.schedId = schedId;
    }

    public String getShortDesc() {
        return this.shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getLongDesc() {
        return this.longDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getSpokenText() { return this.spokenText; }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

	public Integer getRule() {
		return this.rule;
	}

	@JsonIgnore
	public void setRule(Integer rule) {
		this.rule = rule;
	}

    public Integer getK() {
        return this.k;
    }

    public void setK(Integer k) {
        this.k = k;
    }
}
