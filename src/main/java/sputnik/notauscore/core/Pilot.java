/*
 * Maps one row of the ffam_pilote table to a JPA entity that Jackson also turns into JSON, with
 * pilid as its single key. Every field is plain state behind a getter and setter; the one derived
 * value, the full name, is built on demand from pilnom and pilprenom and is kept out of the JSON.
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Field names are already lowercase, so LowerCaseStrategy leaves each JSON property name equal to
 * its field name, such as "pilid" or "pilflyphase1".
 */
@Entity
@Table(name = "ffam_pilote")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Pilot implements Serializable {

    @Id
    @JsonProperty
    private Integer pilid;

    @JsonProperty
    private Integer cmpid;

    @JsonProperty
    private Integer pilbanniere;

    @JsonProperty
    private String pilnom;

    @JsonProperty
    private String pilprenom;

    @JsonProperty
    private String pilpays;

    @JsonProperty
    private String pilffam;

    @JsonProperty
    private String pilfai;

    @JsonProperty
    private String pilclub;

    @JsonProperty
    private String pilcategory;

    /**
     * Stored as a String while the neighbouring pillocked and pilinflight are Integers, so these
     * flags cannot be compared or set the same way.
     */
    @JsonProperty
    private String pilinvited;

    @JsonProperty
    private Integer pillocked;

    @JsonProperty
    private Integer pilinflight;

    @JsonProperty
    private Integer pilphotoid;

    /**
     * Three separate columns, one per phase number, rather than a collection; another phase would
     * need its own field, getter and setter.
     */
    @JsonProperty
    private Integer pilflyphase1;

    @JsonProperty
    private Integer pilflyphase2;

    @JsonProperty
    private Integer pilflyphase3;

    @JsonProperty
    private Integer pilincountryteam;

    /**
     * The no-argument constructor lets JPA and Jackson create an empty Pilot before filling its
     * fields.
     */
    public Pilot() {

    }

    public Integer getPilid() {
        return pilid;
    }

    public void setPilid(Integer pilid) {
        this.pilid = pilid;
    }

    public Integer getCmpid() {
        return cmpid;
    }

    public void setCmpid(Integer cmpid) {
        this.cmpid = cmpid;
    }

    public Integer getPilbanniere() {
        return pilbanniere;
    }

    public void setPilbanniere(Integer pilbanniere) {
        this.pilbanniere = pilbanniere;
    }

    @JsonIgnore
    public String getPilFullName() {
        // Family name comes first: pilnom "A" and pilprenom "B" give "A B"; a null part is written
        // as the text "null", as in "A null", since string concatenation does not skip nulls.
        return pilnom + " " + pilprenom;
    }

    public String getPilnom() {
        return pilnom;
    }

    public void setPilnom(String pilnom) {
        this.pilnom = pilnom;
    }

    public String getPilprenom() {
        return pilprenom;
    }

    public void setPilprenom(String pilprenom) {
        this.pilprenom = pilprenom;
    }

    public String getPilpays() {
        return pilpays;
    }

    public void setPilpays(String pilpays) {
        this.pilpays = pilpays;
    }

    public String getPilffam() {
        return pilffam;
    }

    public void setPilffam(String pilffam) {
        this.pilffam = pilffam;
    }

    public String getPilfai() {
        return pilfai;
    }

    public void setPilfai(String pilfai) {
        this.pilfai = pilfai;
    }

    public String getPilclub() {
        return pilclub;
    }

    public void setPilclub(String pilclub) {
        this.pilclub = pilclub;
    }

    public String getPilcategory() {
        return pilcategory;
    }

    public void setPilcategory(String pilcategory) {
        this.pilcategory = pilcategory;
    }

    public String getPilinvited() {
        return pilinvited;
    }

    public void setPilinvited(String pilinvited) {
        this.pilinvited = pilinvited;
    }

    public Integer getPillocked() {
        return pillocked;
    }

    public void setPillocked(Integer pillocked) {
        this.pillocked = pillocked;
    }

    public Integer getPilinflight() {
        return pilinflight;
    }

    public void setPilinflight(Integer pilinflight) {
        this.pilinflight = pilinflight;
    }

    public Integer getPilphotoid() {
        return pilphotoid;
    }

    public void setPilphotoid(Integer pilphotoid) {
        this.pilphotoid = pilphotoid;
    }

    public Integer getPilflyphase1() {
        return pilflyphase1;
    }

    public void setPilflyphase1(Integer pilflyphase1) {
        this.pilflyphase1 = pilflyphase1;
    }

    public Integer getPilflyphase2() {
        return pilflyphase2;
    }

    public void setPilflyphase2(Integer pilflyphase2) {
        this.pilflyphase2 = pilflyphase2;
    }

    public Integer getPilflyphase3() {
        return pilflyphase3;
    }

    public void setPilflyphase3(Integer pilflyphase3) {
        this.pilflyphase3 = pilflyphase3;
    }

    public Integer getPilincountryteam() {
        return pilincountryteam;
    }

    public void setPilincountryteam(Integer pilincountryteam) {
        this.pilincountryteam = pilincountryteam;
    }
}
