/*
 * Maps one figure row of a programme to JPA and JSON, with figId and prgId together identifying
 * it. JSON names are the lowercased field names, such as "figid" and "prgid".
 */
package sputnik.notauscore.core;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ffam_figure")
@JsonNaming(PropertyNamingStrategy.LowerCaseStrategy.class)
public class Figure implements Serializable {
    @Id
    @JsonProperty
    private Integer figId;
    @Id
    @JsonProperty
    private Integer prgId;

    /**
     * Position, complexity and option are nullable Integers; nothing here orders figures by
     * figPosition or checks any range.
     */
    @JsonProperty
    private Integer figPosition;
    @JsonProperty
    private Integer figComplexite;
    /**
     * The column is declared 2128 characters wide; nothing here checks the length before saving.
     */
    @JsonProperty
    @Column(length = 2128)
    private String figDescription;
    @JsonProperty
    private String figShortDesc;
    @JsonProperty
    private Integer   figOption;

    public Integer getFigId() {
        return figId;
    }

    public void setFigId(Integer figId) {
        this.figId = figId;
    }

    public Integer getPrgId() {
        return prgId;
    }

    public void setPrgId(Integer prgId) {
        this.prgId = prgId;
    }

    public Integer getFigPosition() {
        return figPosition;
    }

    public void setFigPosition(Integer figPosition) {
        this.figPosition = figPosition;
    }

    public Integer getFigComplexite() {
        return figComplexite;
    }

    public void setFigComplexite(Integer figComplexite) {
        this.figComplexite = figComplexite;
    }

    public String getFigDescription() {
        return figDescription;
    }

    public void setFigDescription(String figDescription) {
        this.figDescription = figDescription;
    }

    public String getFigShortDesc() {
        return figShortDesc;
    }

    public void setFigShortDesc(String figShortDesc) {
        this.figShortDesc = figShortDesc;
    }

    public Integer getFigOption() {
        return figOption;
    }

    public void setFigOption(Integer figOption) {
        this.figOption = figOption;
    }
}
