/*
 * Maps one competition row to JPA and JSON, and bundles its flights, pilots and programmes for
 * transfer only; those lists are not persisted with it. JSON names are the field names in lower
 * case with no separators, so cmpId travels as "cmpid" and cmpVolPhase1 as "cmpvolphase1". The
 * lookup and check methods all walk the transient lists in memory: hasValidFlights calls
 * findPilotById for every note of every flight, and emptyIfNull lets each loop treat a missing
 * list as empty. The lists must be filled, by deserialisation or the setters, before these methods
 * give meaningful answers.
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "ffam_competition")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Competition implements Serializable {
    /**
     * No generation strategy is declared, so the id comes from the caller or the incoming JSON.
     */
    @Id
    @JsonProperty
    private Integer cmpId;
    @JsonProperty
    private Integer typeId;
    @JsonProperty
    private Integer typeConcoursId;
    @JsonProperty
    private Integer catId;
    @JsonProperty
    private String cmpLibelle;
    /**
     * Both dates are written and read as "yyyy-MM-dd" strings, so output drops any time of day and
     * parsing yields the start of that day in Jackson's configured time zone.
     */
    @JsonProperty
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date cmpDate;
    @JsonProperty
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date cmpEndDate;
    @JsonProperty
    private String cmpLieu;
    @JsonProperty
    private String cmpOrganisateur;
    @JsonProperty
    private Integer cmpVolPhase1;
    @JsonProperty
    private Integer cmpVolPhase2;
    @JsonProperty
    private Integer cmpVolPhase3;
    @JsonProperty
    private Integer cmpVolPhase4;
    /**
     * These flags are Integers rather than booleans, so JSON carries them as numbers and a missing
     * value stays null.
     */
    @JsonProperty
    private Integer cmpFlagNautomatic;
    @JsonProperty
    private Integer cmpIsTBL;
    @JsonProperty
    private Integer cmpIsOldNorm;
    @JsonProperty
    private Integer cmpPromotion;
    @JsonProperty
    private Integer cmpPromProg;
    @JsonProperty
    private Integer cmpIsAdmin;
    @JsonProperty
    private Integer cmpDisplayResultsPublic;
    @JsonProperty
    private Integer cmpLogoId;

    @JsonProperty
    private String libelle;

    /**
     * Transient: JPA neither stores nor loads these lists, so an entity read from the database has
     * them null until they are set, while JSON still reads and writes them.
     */
    @JsonProperty
    @Transient
    private List<Flight> flights;
    @JsonProperty
    @Transient
    private List<Pilot> pilots;
    @JsonProperty
    @Transient
    private List<Programme> programmes;



    @JsonIgnore
    private String cmpImacClass = null;
    @JsonIgnore
    private Boolean freestyle = null;


    public Integer getCmpId() {
        return cmpId;
    }

    public void setCmpId(Integer cmpId) {
        this.cmpId = cmpId;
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

    public String getCmpLibelle() {
        return cmpLibelle;
    }

    public void setCmpLibelle(String cmpLibelle) {
        this.cmpLibelle = cmpLibelle;
    }

    public Date getCmpDate() {
        return cmpDate;
    }

    public void setCmpDate(Date cmpDate) {
        this.cmpDate = cmpDate;
    }

    public Date getCmpEndDate() {
        return cmpEndDate;
    }

    public void setCmpEndDate(Date cmpEndDate) {
        this.cmpEndDate = cmpEndDate;
    }

    public String getCmpLieu() {
        return cmpLieu;
    }

    public void setCmpLieu(String cmpLieu) {
        this.cmpLieu = cmpLieu;
    }

    public String getCmpOrganisateur() {
        return cmpOrganisateur;
    }

    public void setCmpOrganisateur(String cmpOrganisateur) {
        this.cmpOrganisateur = cmpOrganisateur;
    }

    public Integer getCmpFlagNautomatic() {
        return cmpFlagNautomatic;
    }

    public void setCmpFlagNautomatic(Integer cmpFlagNautomatic) {
        this.cmpFlagNautomatic = cmpFlagNautomatic;
    }

    public Integer getCmpIsTBL() {
        return cmpIsTBL;
    }

    public void setCmpIsTBL(Integer cmpIsTBL) {
        this.cmpIsTBL = cmpIsTBL;
    }

    public Integer getCmpIsOldNorm() {
        return cmpIsOldNorm;
    }

    public void setCmpIsOldNorm(Integer cmpIsOldNorm) {
        this.cmpIsOldNorm = cmpIsOldNorm;
    }

    public Integer getCmpPromotion() {
        return cmpPromotion;
    }

    public void setCmpPromotion(Integer cmpPromotion) {
        this.cmpPromotion = cmpPromotion;
    }

    public Integer getCmpPromProg() {
        return cmpPromProg;
    }

    public void setCmpPromProg(Integer cmpPromProg) {
        this.cmpPromProg = cmpPromProg;
    }

    public Integer getCmpDisplayResultsPublic() {
        return cmpDisplayResultsPublic;
    }

    public void setCmpDisplayResultsPublic(Integer cmpDisplayResultsPublic) {
        this.cmpDisplayResultsPublic = cmpDisplayResultsPublic;
    }

    public Integer getCmpLogoId() {
        return cmpLogoId;
    }

    public void setCmpLogoId(Integer cmpLogoId) {
        this.cmpLogoId = cmpLogoId;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public List<Flight> getFlights() {
        return flights;
    }

    public void setFlights(List<Flight> flights) {
        this.flights = flights;
    }

    public List<Pilot> getPilots() {
        return pilots;
    }

    public void setPilots(List<Pilot> pilots) {
        this.pilots = pilots;
    }

    public List<Programme> getProgrammes() {
        return programmes;
    }

    public void setProgrammes(List<Programme> programmes) {
        this.programmes = programmes;
    }

    public Integer getTypeConcoursId() {
        return typeConcoursId;
    }

    public void setTypeConcoursId(Integer typeConcoursId) {
        this.typeConcoursId = typeConcoursId;
    }

    public Integer getCmpVolPhase1() {
        return cmpVolPhase1;
    }

    public void setCmpVolPhase1(Integer cmpVolPhase1) {
        this.cmpVolPhase1 = cmpVolPhase1;
    }

    public Integer getCmpVolPhase2() {
        return cmpVolPhase2;
    }

    public void setCmpVolPhase2(Integer cmpVolPhase2) {
        this.cmpVolPhase2 = cmpVolPhase2;
    }

    public Integer getCmpVolPhase3() {
        return cmpVolPhase3;
    }

    public void setCmpVolPhase3(Integer cmpVolPhase3) {
        this.cmpVolPhase3 = cmpVolPhase3;
    }

    public Integer getCmpVolPhase4() {
        return cmpVolPhase4;
    }

    public void setCmpVolPhase4(Integer cmpVolPhase4) {
        this.cmpVolPhase4 = cmpVolPhase4;
    }

    public Integer getCmpIsAdmin() {
        return cmpIsAdmin;
    }

    public void setCmpIsAdmin(Integer cmpIsAdmin) {
        this.cmpIsAdmin = cmpIsAdmin;
    }

    public String getCmpImacClass() {
        return cmpImacClass;
    }

    public void setCmpImacClass(String cmpImacClass) {
        this.cmpImacClass = cmpImacClass;
    }

    public Boolean getFreestyle() {
        return freestyle;
    }

    /**
     * A second accessor for the same Boolean, hidden from JSON; it may return null, and unboxing
     * that into a boolean throws NullPointerException.
     */
    @JsonIgnore
    public Boolean isFreestyle() {return freestyle;}

    public void setFreestyle(Boolean freestyle) {
        this.freestyle = freestyle;
    }

    /**
     * Scans pilots linearly and compares ids with equals, so boxed ids match by value. The first
     * match wins if ids repeat, null is returned when none match or pilots is null, and a null id
     * is rejected with IllegalArgumentException.
     */
    @JsonIgnore
    public Pilot findPilotById(Integer pilotId){
        if (pilotId == null){throw new IllegalArgumentException();}
        for (Pilot p : emptyIfNull(pilots)){
            if (pilotId.equals(p.getPilid())){return p;}
        }
        return null;
    }

    @JsonIgnore
    public Pilot findPilotByBannerId(Integer bannerId){
        if (bannerId == null){throw new IllegalArgumentException();}
        for (Pilot p : emptyIfNull(pilots)){
            if (bannerId.equals(p.getPilbanniere())){return p;}
        }
        return null;
    }

    /**
     * A missing or empty flight list counts as invalid; otherwise every note's pilot id must name
     * a pilot in pilots. Flights without notes pass. Example: notes for pilots 3 and 7 against a
     * pilots list holding only 3 return false on reaching 7. A note with a null pilot id makes
     * findPilotById throw rather than return false.
     */
    @JsonIgnore
    public Boolean hasValidFlights(){
        if ((flights == null)||(flights.size() == 0)){return false;}
        for (Flight f : emptyIfNull(flights)){
            for (Note n: emptyIfNull(f.getNotes())){
                Pilot p = findPilotById(n.getPilId());
                if (p == null) {return false;}
            }
        }

        return true;
    }

    @JsonIgnore
    public Boolean hasValidProgrammes(){
        return true;
    }

    @JsonIgnore
    public Boolean hasValidPilots(){
        return true;
    }


    /**
     * Returns the shared immutable empty list for null, so loops need no null check; callers must
     * not modify the result.
     */
    @JsonIgnore
    public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }
}
