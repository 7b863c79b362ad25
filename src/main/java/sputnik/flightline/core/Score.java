/*
 * Holds a score for one figure on a sheet, keyed by the sheet and figureNum, with a timestamp,
 * flags, a comment and an optional Scoredelta. equals compares content field by field, and
 * isReplacedBy decides whether another score for the same figure is newer. The default constructor
 * stamps the current time in whole seconds; the longer constructors chain through it and may
 * overwrite that stamp with an explicit time.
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
@Table(name="score")
public class Score implements Serializable {

    @Id
    @ManyToOne(fetch=FetchType.EAGER)
    @JoinColumn(name="sheetId", nullable=false)
    @JsonIgnore
    private Sheet sheet;
    @Id
	@JsonProperty
    private Integer figureNum;
    @JsonProperty
    private Long scoreTime;
    @JsonProperty
    private boolean notObservedFlag;
    @JsonProperty
    private boolean breakFlag = false;
    @JsonProperty
    private Integer flags;
    @JsonProperty
    private Float score;
    @JsonProperty
    private String comment;
    @JsonProperty
    private Scoredelta scoredelta;

    /**
     * Compares comment, breakFlag, scoreTime, score, figureNum, flags and scoredelta, each null
     * matching only null; sheet and notObservedFlag are not compared, and o must be non-null.
     * Scores compare through Float.equals, so NaN matches NaN while 0.0f and -0.0f differ. The
     * scoredelta check delegates to Scoredelta.equals.
     */
    public boolean equals(Score o) {
        if (this.comment == null) {
            if (o.getComment() != null) return false;
        } else if (!this.comment.equals(o.getComment())) {
                return false;
        }
        if (this.breakFlag != o.getBreakFlag()) return false;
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
        if (this.scoredelta == null) {
            if (o.getScoredelta() != null) return false;
        } else if (!this.scoredelta.equals(o.getScoredelta())) {
            return false;
        }
        return true;
    }

    /**
     * True only when both are for the same figure (two nulls count as the same) and this one is
     * strictly older: times 100 and 105 give true, while 105 and 100 or 100 and 100 give false.
     * Both scoreTime values must be non-null, since the comparison unboxes them.
     */
    public boolean isReplacedBy(Score o) {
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

    public Score() {
        this.notObservedFlag = false;
        // Integer division truncates milliseconds to whole seconds, so 12,999 ms becomes 12.
        this.scoreTime = System.currentTimeMillis()/1000;
    }

    public Score(Sheet sheet, Integer figureNum, Float score) {
        this();
        this.sheet = sheet;
        this.figureNum = figureNum;
        this.score = score;
    }

    public Score(Sheet sheet, Integer figureNum, Float score, Long scoreTime) {
        this(sheet, figureNum, score);
        // Overwrites the construction-time stamp; passing null leaves scoreTime null, which
        // isReplacedBy cannot compare.
        this.scoreTime = scoreTime;
    }

    public Score(Sheet sheet, Integer figureNum, Float score,
                 Long scoreTime, boolean breakPenalty) {
        this(sheet, figureNum, score, scoreTime);
        this.breakFlag = breakPenalty;
    }

    public Score(Sheet sheet, Integer figureNum, Float score,
			Long scoreTime, boolean breakPenalty, Scoredelta scoredelta) {
		this(sheet, figureNum, score, scoreTime, breakPenalty);
		this.scoredelta = scoredelta;
	}

	public Score(Sheet sheet, Integer figureNum, Float score,
	             Long scoreTime, boolean breakPenalty, Scoredelta scoredelta,
	             boolean notObservedFlag) {
		this(sheet, figureNum, score, scoreTime, breakPenalty, scoredelta);
		// Apart from this constructor, only Jackson writes notObservedFlag, through its field
		// annotation; the class has no accessor for it.
		this.notObservedFlag = notObservedFlag;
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
     * Both setScoreTime overloads store the same field; the primitive form autoboxes and cannot
     * pass null.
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

    public Integer getFlags() {
        return this.flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public Scoredelta getScoredelta() {
        return this.scoredelta;
    }

    public void setScoredelta(Scoredelta scoredelta) {
        this.scoredelta = scoredelta;
    }
}
