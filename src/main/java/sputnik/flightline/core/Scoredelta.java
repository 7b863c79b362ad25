/*
 * Holds an entry for one figure on a sheet, keyed by the sheet and figureNum, shaped like Score
 * but with a deleted marker and a second comment, cdcomment. As in Score, equals compares content
 * field by field and isReplacedBy decides whether another entry for the same figure is newer. The
 * default constructor sets deleted to false and stamps the current time in whole seconds, and the
 * longer constructors chain through it.
 */
package sputnik.flightline.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="scoredelta")
public class Scoredelta implements Serializable {

    @Id
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="sheetId", nullable=false)
    @JsonIgnore
    private Sheet sheet;
    @Id
	@JsonProperty
    private Integer figureNum;
    /**
     * Primitive, so JSON without it keeps the false set by the default constructor.
     */
    @JsonProperty
    private boolean deleted;
    @JsonProperty
    private Long scoreTime;
    @JsonProperty
    private boolean breakFlag = false;
    @JsonProperty
    private Integer flags;
    @JsonProperty
    private Float score;
    @JsonProperty
    private String comment;
	@JsonProperty
	private String cdcomment;

    /**
     * Compares cdcomment, comment, breakFlag, deleted, scoreTime, score, figureNum and flags, with
     * null matching only null; sheet is not compared and o must be non-null. Score.equals calls
     * this for its scoredelta field, so two scores differing only in a delta's cdcomment are
     * unequal.
     */
    public boolean equals(Scoredelta o) {
		if (this.cdcomment == null) {
			if (o.getCdcomment() != null) return false;
		} else if (!this.cdcomment.equals(o.getCdcomment())) {
			return false;
		}
        if (this.comment == null) {
            if (o.getComment() != null) return false;
        } else if (!this.comment.equals(o.getComment())) {
                return false;
        }
        if (this.breakFlag != o.getBreakFlag()) return false;
        if (this.deleted != o.getDeleted()) return false;
        if (this.scoreTime == null) {
            if (o.getScoreTime() != null) return false;
        } else if (!this.scoreTime.equals(o.getScoreTime())) {
            return false;
        }
        if (this.score == null) {
            if (o.getScore() != null) return false;
        } else if (!this.score.equals(o.getScore())) {
            return false;
        }
        if (this.figureNum == null) {
            if (o.getFigureNum() != null) return false;
        } else if (!this.figureNum.equals(o.getFigureNum())) {
            return false;
        }
        if (this.flags == null) {
            if (o.getFlags() != null) return false;
        } else if (!this.flags.equals(o.getFlags())) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as in Score: same figureNum (two nulls match) and this scoreTime strictly below
     * the other's, so 40 against 41 gives true and 41 against 41 gives false. A null time on
     * either side fails when unboxed.
     */
    public boolean isReplacedBy(Scoredelta o) {
        if (this.figureNum == null) {
            if (o.getFigureNum() != null) return false;
        } else if (!this.figureNum.equals(o.getFigureNum())) {
            return false;
        }
        if (this.scoreTime >= o.getScoreTime()) {
            return false;
        }
        return true;
    }

    public Scoredelta() {
        this.deleted = false;
        // Whole seconds since the epoch; 5,500 ms gives 5.
        this.scoreTime = System.currentTimeMillis()/1000;
    }

    public Scoredelta(Sheet sheet, Integer figureNum, Float score) {
        this();
        this.sheet = sheet;
        this.figureNum = figureNum;
        this.score = score;
    }

    public Scoredelta(Sheet sheet, Integer figureNum, Float score, Long scoreTime) {
        this(sheet, figureNum, score);
        // Replaces the stamp from the default constructor, null included.
        this.scoreTime = scoreTime;
    }

    public Scoredelta(Sheet sheet, Integer figureNum, Float score,
                 Long scoreTime, boolean breakPenalty) {
        this(sheet, figureNum, score, scoreTime);
        // Unlike Score, no constructor takes flags, comment, cdcomment or deleted; they are set
        // through setters or JSON.
        this.breakFlag = breakPenalty;
    }

    public Sheet getSheet() {
        return this.sheet;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public Integer getFigureNum() {
        return this.figureNum;
    }

    public void setFigureNum(Integer figureNum) {
        this.figureNum = figureNum;
    }

    public Float getScore() {
        return this.score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Long getScoreTime() {
        return this.scoreTime;
    }

    /**
     * Stores into the same field as the Long overload; a primitive argument cannot be null.
     */
    public void setScoreTime(long scoreTime) {
        this.scoreTime = scoreTime;
    }

    public void setScoreTime(Long scoreTime) {
        this.scoreTime = scoreTime;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getBreakFlag() {
        return this.breakFlag;
    }

    public void setBreakFlag(boolean breakFlag) {
        this.breakFlag = breakFlag;
    }

    public boolean getDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getFlags() {
        return this.flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

	public String getCdcomment() { return this.cdcomment; }

	public void setCdcomment(String cdcomment) {
		this.cdcomment = cdcomment;
	}
}
