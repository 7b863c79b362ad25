/*
 * Describes a schedule as a JPA entity keyed by an eight-character schedId, with class, type and
 * description fields and its list of Figure entities. The figures are mapped by Figure's schedId
 * field, loaded eagerly, cascade with the schedule, and are deleted when dropped from the list.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "schedule")
public class Sequence implements Serializable {

    /**
     * Shares length 8 with Figure.schedId, the column the figures mapping follows.
     */
    @Id
    @JsonProperty
    @Column(length = 8)
    private String schedId;

    @JsonProperty
    private String imacClass;

    @JsonProperty
    private String imacType;

    @JsonProperty
    @Column(length = 64)
    private String description;

    /**
     * No initializer, so figures is null on a newly constructed Sequence until setFigures is
     * called or JPA loads it.
     */
    @JsonProperty("figures")
    @OneToMany(fetch = FetchType.EAGER, orphanRemoval = true, mappedBy = "schedId",
               cascade = CascadeType.ALL)
    @Column(name = "figures")
    private List<Figure> figures;

    public String getSchedId() {
        return this.schedId;
    }

    public void setSchedId(String schedId) {
        this.schedId = schedId;
    }

    public String getImacClass() {
        return this.imacClass;
    }

    public void setImacClass(String imacClass) {
        this.imacClass = imacClass;
    }

    public String getImacType() {
        return this.imacType;
    }

    public void setImacType(String imacType) {
        this.imacType = imacType;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Figure> getFigures() {
        return this.figures;
    }

    public void setFigures(List<Figure> figures) {
        this.figures = figures;
    }
}
