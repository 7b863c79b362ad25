package score.core;

import java.io.File;
import java.util.Objects;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.enums.FigureScoringRules;
import score.enums.Types;
import score.io.SequencesWriter;
import score.util.ScoreLoggerFactory;
import score.util.TextUtils;

/**
 * Sequence represents a predefined sequence of figures, holding up to the configured maximum number
 * of figures per sequence.
 */
public class Sequence extends _BaseObject
{
  private static final Logger logger= ScoreLoggerFactory.make();

  /** The ID of this sequence */
  private String             sequenceId;
  /** The sequence type */
  private Types              type;
  /** The division this sequence belongs to */
  private Divisions          division;
  /** The minimum round number in which this sequence may be flown */
  private int                minRound;
  /** The maximum round number in which this sequence may be flown */
  private int                maxRound;
  /** The description of this sequence */
  private String             description;
  /** The short description of this sequence, also used as its storage directory name */
  private String             shortDescription;
  /** Array of all possible figures in this sequence. */
  private SequenceFigure[]   figures;

  /** The default language for this sequence. */
  private String language;

  /**
   * The directory where the data associated with this sequence is stored.
   */
  private File               seqStorageDir;

  /**
   * Our Sequence construction.
   */
  public Sequence()
  {
    super(Main.sequenceFieldChangeNotifier);
    reset();
  }

  /**
   * Resets a sequence to default values.
   */
  public void reset()
  {
    sequenceId= null;
    type= Types.KNOWN;
    division= Divisions.getFirstAllowed();
    minRound= 1;
    maxRound= Main.appPrefs.getMaxRoundsPerContest();
    description= "";
    shortDescription= "";
    language = "en";
    // The slot count is read from preferences each time this runs. Slots stay null until a setter
    // creates a figure through ensureFigure.
    figures= new SequenceFigure[Main.appPrefs.getMaxFiguresPerSequence()];
    setDirty(true);
  }

  /**
   * Makes a deep copy of the given sequence
   * 
   * @param other the sequence to copy
   */
  public Sequence(Sequence other)
  {
    super(other.fieldChangeNotifier);
    sequenceId= other.sequenceId;
    type= other.type;
    division= other.division;
    minRound= other.minRound;
    maxRound= other.maxRound;
    description= "";
    shortDescription= "";
    language= other.getLanguage();
    // Sized from the current preference, not from the source. Extra source slots are dropped, and
    // indexes beyond the source report as undefined instead of throwing. Only defined figures are
    // copied, so empty ones stay null here.
    figures= new SequenceFigure[Main.appPrefs.getMaxFiguresPerSequence()];
    for (int i= 0; i < figures.length; i++)
    {
      if (other.getFigureIsDefined(i))
      {
        figures[i]= new SequenceFigure(other.figures[i]);
      }
    }
    setDirty(true);
  }

  public String getSequenceId()
  {
    return sequenceId;
  }

  public void setSequenceId(String sequenceId)
  {
    this.sequenceId= sequenceId;
  }

  public Types getType()
  {
    return type;
  }

  public void setType(Types type)
  {
    if (type != this.type)
    {
      this.type= type;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public Divisions getDivision()
  {
    return division;
  }

  public void setDivision(Divisions division)
  {
    if (division != this.division)
    {
      this.division= division;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public int getMinRound()
  {
    return minRound;
  }

  public void setMinRound(int minRound)
  {
    if (minRound != this.minRound)
    {
      this.minRound= minRound;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public int getMaxRound()
  {
    return maxRound;
  }

  public void setMaxRound(int maxRound)
  {
    if (maxRound != this.maxRound)
    {
      this.maxRound= maxRound;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public int getTotalK()
  {
    int k= 0;

    for (int i= 0; i < figures.length; i++)
    {
      if (figures[i] != null)
      {
        // Null slots are skipped. Figures that exist but are undefined have k 0 and add nothing.
        k= k + figures[i].getKFactor();
      }
    }
    return k;
  }

  public int getTotalK(FigureScoringRules scoring)
  {
    int k= 0;

    for (int i= 0; i < figures.length; i++)
    {
      if ((figures[i] != null) && (figures[i].getScoringRule() == scoring))
      {
        k= k + figures[i].getKFactor();
      }
    }
    return k;
  }

  public int getMinDefinedIndex()
  {
    for (int i= 0; i < figures.length; i++)
    {
      if (getFigureIsDefined(i))
      {
        return i;
      }
    }
    // Returns 0 when no figure is defined, which is indistinguishable from a defined figure at
    // index 0.
    return 0;
  }

  public int getMaxDefinedIndex()
  {
    for (int i= figures.length - 1; i >= 0; i--)
    {
      if (getFigureIsDefined(i))
      {
        return i;
      }
    }
    // Same as the minimum: 0 also means that nothing is defined.
    return 0;
  }

  /**
   * Return the figure number the user sees for the given array index.
   * 
   * @param index the index into the array
   * 
   * @return the one-based figure number, or null if there is no figure at the index.
   */
  public Integer getFigureNumber(int index)
  {
    Integer figNum= null;

    // Any non-null slot gets a number, even one whose figure counts as undefined. Index 0 shows as
    // figure 1.
    if (figures[index] != null)
    {
      figNum= index + 1;
    }
    return figNum;
  }

  public boolean getFigureIsDefined(int index)
  {
    boolean defined= false;

    // An out-of-range index is logged and reported as undefined instead of throwing. The other
    // index accessors do throw.
    try
    {
      if (figures[index] != null)
      {
        // A figure counts as defined when its k factor is non-zero or its description is
        // non-empty. A short or spoken description alone does not count.
        if (figures[index].getKFactor() != 0)
        {
          defined= true;
        }

        if (figures[index].getDescription() != null &&
            figures[index].getDescription().length() > 0)
        {
          defined= true;
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      logger.debug("Figure " + (index + 1) + " does not exist in this sequence (" +
                   getDescription() + ")");
    }

    return defined;
  }

  /**
   * Removes the definition of the figure at the given index.
   * 
   * @param index the figure to remove
   */
  public void undefineFigure(int index)
  {
    if (figures[index] != null)
    {
      figures[index]= null;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public int getKFactor(int index)
  {
    int k= 0;
    if (figures[index] != null)
    {
      k= figures[index].getKFactor();
    }
    return k;
  }

  public void setKFactor(int index, int kFactor)
  {
    // Creating the slot marks the sequence dirty but does not notify listeners. Notification
    // happens only when the value actually changes.
    ensureFigure(index);

    if (kFactor != figures[index].getKFactor())
    {
      figures[index].setKFactor(kFactor);
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    // The new description must not be null, because equals is called on it. The same holds for the
    // other string setters, except the spoken description, which compares with Objects.equals.
    if (!description.equals(this.description))
    {
      this.description= description;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public String getShortDescription()
  {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription)
  {
    if (!shortDescription.equals(this.shortDescription))
    {
      this.shortDescription= shortDescription;
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public String getFigureDescription(int index)
  {
    String desc= "";
    if (figures[index] != null)
    {
      desc= figures[index].getDescription();
    }
    return desc;
  }

  public void setFigureDescription(int index, String description)
  {
    ensureFigure(index);
    if (!description.equals(figures[index].getDescription()))
    {
      figures[index].setDescription(description);
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public String getFigureShortDescription(int index)
  {
    String desc= "";
    if (figures[index] != null)
    {
      desc= figures[index].getShortDescription();
    }
    return desc;
  }

  public void setFigureShortDescription(int index, String shortDescription)
  {
    ensureFigure(index);
    if (!shortDescription.equals(figures[index].getShortDescription()))
    {
      figures[index].setShortDescription(shortDescription);
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public String getFigureSpokenDescription(int index)
  {
    String desc= "";
    if (figures[index] != null)
    {
      desc= figures[index].getSpokenDescription();
    }
    return desc;
  }

  public void setLanguage(String language)
  {
    this.language = language;

    // only give the sequence a storage dir if it has a short description set too,
    // since the storage location on disk depends on it
    if (getShortDescription() != null && !getShortDescription().equals(""))
    {
      seqStorageDir = new File(SequencesWriter.getSequenceStorageDir(TextUtils.langToISO639(TextUtils.ISO639ToLang(getLanguage()), false), getShortDescription()));
      logger.debug("Sequence storage dir for " + getShortDescription() + " set to: " + seqStorageDir.getPath());
    }
    else
    {
      logger.warn("Cannot set the storage Dir when we don't have a dirname for the sequence.");
      seqStorageDir = null;
    }
  }

  /**
   * Get the language that this sequence is defined in.
   * If no language is defined, return the default language ("en").
   *
   * @return the currently selected language, or default if none is set.
   */
  public String getLanguage()
  {
    // Null or empty falls back to "en".
    if (language != null && !language.equals(""))
    {
      return language;
    }
    else
    {
      return "en";
    }
  }

  public void setFigureSpokenDescription(int index, String spokenDescription)
  {
    ensureFigure(index);
    if (!Objects.equals(spokenDescription, figures[index].getSpokenDescription()))
    {
      figures[index].setSpokenDescription(spokenDescription);
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  public FigureScoringRules getScoringRule(int index)
  {
    // An empty slot reports the first declared scoring rule.
    FigureScoringRules rule= FigureScoringRules.values()[0];
    if (figures[index] != null)
    {
      rule= figures[index].getScoringRule();
    }
    return rule;
  }

  public void setScoringRule(int index, FigureScoringRules scoring)
  {
    ensureFigure(index);
    if (scoring != figures[index].getScoringRule())
    {
      figures[index].setScoringRule(scoring);
      setDirty(true);
      notifyFieldChangeListeners();
    }
  }

  private void ensureFigure(int index)
  {
    if (figures[index] == null)
    {
      figures[index]= new SequenceFigure();
      setDirty(true);
    }
  }

  /**
   * The sort order is defined by the 'key' which is the order in which sequences are kept in the
   * UI.
   */
  @Override
  public int compareTo(_BaseObject other)
  {
    // The argument must be a Sequence. The keys stay small, so the subtraction does not overflow.
    return sortKey() - ((Sequence) other).sortKey();
  }

  private int sortKey()
  {
    // The key builds bands from R (max rounds), D (division count) and T (type count): minRound +
    // ordinal*R + typeInt*D*R. For example, with R=10 and D=3, minRound 2, division ordinal 1 and
    // type 1 give 2+10+30=42. The bands stay apart only while minRound is at most R.
    int key= minRound;

    // multiplying by maxrounds separates the divisions when sorting
    key= key + (division.ordinal() * Main.appPrefs.getMaxRoundsPerContest());

    // multiplying by maxrounds and Divisions separates the sequence types when sorting
    key= key + (type.toInt() * Divisions.getCount() * Main.appPrefs.getMaxRoundsPerContest());

    if (type == Types.FREESTYLE)
    {
      // Freestyle gets an extra D*T*R offset on top of its type band.
      key= key + (Divisions.getCount() * Types.getCount() * Main.appPrefs.getMaxRoundsPerContest());
    }
    return key;
  }

  /**
   * Returns a neatly formatted string representing this sequence.
   */
  @Override
  public String toString()
  {
    StringBuilder sb= new StringBuilder();
    if (isDirty())
    {
      // The leading "~" marks unsaved changes.
      sb.append(DIRTY_INDICATOR);
    }
    sb.append(type.toShortString());
    if (type.isDivisionSpecific())
    {
      sb.append("-");
      sb.append(division.toShortString());
    }
    sb.append(", k=");
    sb.append(getTotalK());
    // The round range is shown only when it differs from the default full range 1..R.
    if (minRound != 1 || maxRound != Main.appPrefs.getMaxRoundsPerContest())
    {
      sb.append(" (" + minRound + "-" + maxRound + ")");
    }

    return sb.toString();
  }

  public String getSeqStorageDirPath()
  {
    try {
      // Returns null when there is no storage directory (no short description) or the path cannot
      // be resolved.
      return seqStorageDir.getCanonicalPath();
    } catch (Exception e) {
      return null;
    }
  }
}
