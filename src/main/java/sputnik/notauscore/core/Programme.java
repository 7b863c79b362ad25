/*
 * Maps one row of the ffam_programme table to a JPA entity that Jackson serializes, keyed by
 * prgId. Most fields are both persisted and in JSON; imacClass and imacType are persisted but
 * hidden from JSON, while figures is the reverse, sent in JSON but never stored by JPA, so whoever
 * loads a Programme must fill it through setFigures.
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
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
@Table(name = "ffam_programme")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Programme implements Serializable {

    /**
     * With LowerCaseStrategy each camel-case name is lowercased for JSON, so prgId is read and
     * written as "prgid" and promoFlightsMax as "promoflightsmax".
     */
    @Id
    @JsonProperty
    private Integer prgId;

    @JsonProperty
    private String prgLibelle;

    @JsonProperty
    private String prgShortName;

    @JsonProperty
    private String prgLang;

    @JsonProperty
    private Integer typeId;

    @JsonProperty
    private Integer catId;

    @JsonProperty
    private Integer duration;

    /**
     * The two thresholds are Floats while the three promo flight counts below are Integers; all
     * are boxed, so a NULL column loads as null rather than zero.
     */
    @JsonProperty
    private Float promoThreshold1;

    @JsonProperty
    private Float promoThreshold2;

    @JsonProperty
    private Integer promoFlightsMax;

    @JsonProperty
    private Integer promoFlights;

    @JsonProperty
    private Integer promoFlightsMin;

    @JsonProperty
    private String promoVersion;

    @JsonIgnore
    private String imacClass;

    @JsonIgnore
    private String imacType;

    @JsonProperty
    @Transient
    private List<Figure> figures;

    /**
     * JPA and Jackson both need this no-argument constructor to build an empty instance before
     * setting fields.
     */
    public Programme() {
    }

    public Integer getPrgId() {
        return prgId;
    }

    public void setPrgId(Integer prgId) {
        this.prgId = prgId;
    }

    public String getPrgLibelle() {
        return prgLibelle;
    }

    public void setPrgLibelle(String prgLibelle) {
        this.prgLibelle = prgLibelle;
    }

    public String getPrgShortName() {
        return prgShortName;
    }

    public void setPrgShortName(String prgShortName) {
        this.prgShortName = prgShortName;
    }

    public String getPrgLang() {
        return prgLang;
    }

    public void setPrgLang(String prgLang) {
        this.prgLang = prgLang;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getCatId() {
        return catId;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Float getPromoThreshold1() {
        return promoThreshold1;
    }

    public void setPromoThreshold1(Float promoThreshold1) {
        this.promoThreshold1 = promoThreshold1;
    }

    public Float getPromoThreshold2() {
        return promoThreshold2;
    }

    public void setPromoThreshold2(Float promoThreshold2) {
        this.promoThreshold2 = promoThreshold2;
    }

    public Integer getPromoFlightsMax() {
        return promoFlightsMax;
    }

    public void setPromoFlightsMax(Integer promoFlightsMax) {
        this.promoFlightsMax = promoFlightsMax;
    }

    public Integer getPromoFlights() {
        return promoFlights;
    }

    public void setPromoFlights(Integer promoFlights) {
        this.promoFlights = promoFlights;
    }

    public Integer getPromoFlightsMin() {
        return promoFlightsMin;
    }

    public void setPromoFlightsMin(Integer promoFlightsMin) {
        this.promoFlightsMin = promoFlightsMin;
    }

    public String getPromoVersion() {
        return promoVersion;
    }

    public void setPromoVersion(String promoVersion) {
        this.promoVersion = promoVersion;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it change this Programme's
     * figures.
     */
    public List<Figure> getFigures() {
        return figures;
    }

    public void setFigures(List<Figure> figures) {
        this.figures = figures;
    }

    @JsonIgnore
    public String getImacClass() {
        return imacClass;
    }

    @JsonIgnore
    public void setImacClass(String imacClass) {
        this.imacClass = imacClass;
    }

    @JsonIgnore
    public String getImacType() {
        return imacType;
    }

    @JsonIgnore
    public void setImacType(String imacType) {
        this.imacType = imacType;
    }
}
