package score.core;

import org.slf4j.Logger;

import score.Main;
import score.enums.Divisions;
import score.util.ScoreLoggerFactory;

/**
 * Pilot represents one contestant: identification, address, airplane, radio and the divisions
 * flown.
 */
public class Pilot extends _BaseObject
{
  private static final Logger logger= ScoreLoggerFactory.make();

  /** The ID flights refer to (e.g. the AMA number) */
  private String    primaryId;
  /** A second ID (e.g. the IMAC number) */
  private String    secondaryId;
  /** The competition (bib) number */
  private String    compId;
  private String    name;
  private String    address1;
  private String    address2;
  private String    airplane;
  private String    comments;
  /** True if a scale pilot lost their pilot panel */
  private boolean   missingPilotPanel;
  /** False for a pre-registered pilot who has not checked in */
  private boolean   active;
  private boolean   dropped;
  private boolean   freestyle;
  private boolean   spreadSpectrum;
  private int       channel;
  /** One flag per division, indexed by ordinal */
  private boolean[] divisions;

  public Pilot()
  {
    super(Main.pilotFieldChangeNotifier);
    // Fields are assigned directly rather than through the setters, so building a pilot tells no
    // field change listener.
    primaryId= "";
    secondaryId= "";
    compId= "";
    name= "";
    address1= "";
    address2= "";
    airplane= "";
    comments= "";
    active= true;
    // Holds one flag per division constant, all false at first, so getFirstDivision falls back to
    // the first allowed division until one is set.
    divisions= new boolean[Divisions.getCount()];
    // Instead of notifying, a new pilot is marked dirty once here.
    setDirty(true);
  }

  /** Text fields hold "" rather than null. */
  private static String safe(String value)
  {
    return (value == null) ? "" : value;
  }

  /** Marks this pilot dirty and tells the field change listeners. */
  private void fieldChanged()
  {
    setDirty(true);
    notifyFieldChangeListeners();
  }

  public String getPrimaryId()
  {
    return primaryId;
  }

  public void setPrimaryId(String primaryId)
  {
    // Null is stored as "", so the text fields are never null. Setting an equal value changes
    // nothing and tells no listener. Every text setter below follows this rule.
    primaryId= safe(primaryId);
    if (!primaryId.equals(this.primaryId))
    {
      this.primaryId= primaryId;
      fieldChanged();
    }
  }

  public String getSecondaryId()
  {
    return secondaryId;
  }

  public void setSecondaryId(String secondaryId)
  {
    secondaryId= safe(secondaryId);
    if (!secondaryId.equals(this.secondaryId))
    {
      this.secondaryId= secondaryId;
      fieldChanged();
    }
  }

  public String getCompId()
  {
    return compId;
  }

  public void setCompId(String compId)
  {
    compId= safe(compId);
    if (!compId.equals(this.compId))
    {
      this.compId= compId;
      fieldChanged();
    }
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    name= safe(name);
    if (!name.equals(this.name))
    {
      this.name= name;
      fieldChanged();
    }
  }

  public String getAddress1()
  {
    return address1;
  }

  public void setAddress1(String address1)
  {
    address1= safe(address1);
    if (!address1.equals(this.address1))
    {
      this.address1= address1;
      fieldChanged();
    }
  }

  public String getAddress2()
  {
    return address2;
  }

  public void setAddress2(String address2)
  {
    address2= safe(address2);
    if (!address2.equals(this.address2))
    {
      this.address2= address2;
      fieldChanged();
    }
  }

  public String getAirplane()
  {
    return airplane;
  }

  public void setAirplane(String airplane)
  {
    airplane= safe(airplane);
    if (!airplane.equals(this.airplane))
    {
      this.airplane= airplane;
      fieldChanged();
    }
  }

  public String getComments()
  {
    return comments;
  }

  public void setComments(String comments)
  {
    comments= safe(comments);
    if (!comments.equals(this.comments))
    {
      this.comments= comments;
      fieldChanged();
    }
  }

  public boolean getMissingPilotPanel()
  {
    return missingPilotPanel;
  }

  public void setMissingPilotPanel(boolean missingPilotPanel)
  {
    // The flag and number setters likewise mark the pilot dirty and notify only on an actual
    // change.
    if (missingPilotPanel != this.missingPilotPanel)
    {
      this.missingPilotPanel= missingPilotPanel;
      fieldChanged();
    }
  }

  public boolean isActive()
  {
    return active;
  }

  public void setActive(boolean active)
  {
    if (active != this.active)
    {
      this.active= active;
      fieldChanged();
    }
  }

  public boolean isDropped()
  {
    return dropped;
  }

  public void setDropped(boolean dropped)
  {
    if (dropped != this.dropped)
    {
      this.dropped= dropped;
      fieldChanged();
    }
  }

  public boolean getFreestyle()
  {
    return freestyle;
  }

  public void setFreestyle(boolean freestyle)
  {
    if (freestyle != this.freestyle)
    {
      this.freestyle= freestyle;
      fieldChanged();
    }
  }

  public boolean getSpreadSpectrum()
  {
    return spreadSpectrum;
  }

  public void setSpreadSpectrum(boolean spreadSpectrum)
  {
    if (spreadSpectrum != this.spreadSpectrum)
    {
      this.spreadSpectrum= spreadSpectrum;
      fieldChanged();
    }
  }

  public int getChannel()
  {
    return channel;
  }

  public void setChannel(int channel)
  {
    if (channel != this.channel)
    {
      this.channel= channel;
      fieldChanged();
    }
  }

  public boolean hasDivision(Divisions division)
  {
    // A null division throws NullPointerException. The array was sized by Divisions.getCount()
    // when the pilot was created.
    return divisions[division.ordinal()];
  }

  public void setDivision(Divisions division, boolean flag)
  {
    if (flag != divisions[division.ordinal()])
    {
      divisions[division.ordinal()]= flag;
      fieldChanged();
    }
  }

  /**
   * The division that decides the pilot's sequences and penalties.
   * 
   * @return the first division set, in enum order; the first allowed division when none is set.
   */
  public Divisions getFirstDivision()
  {
    // Declaration order decides between several divisions: when two are set, the one declared
    // earlier is returned.
    for (Divisions division : Divisions.values())
    {
      if (divisions[division.ordinal()])
      {
        return division;
      }
    }
    // A pilot with no division set is treated as flying the first allowed division.
    return Divisions.getFirstAllowed();
  }

  /**
   * Orders pilots by name (ignoring case), then by primary ID.
   */
  @Override
  public int compareTo(_BaseObject other)
  {
    // Throws ClassCastException when compared with anything but a Pilot.
    Pilot p= (Pilot) other;
    // Neither field can be null, so neither comparison can throw. Pilots with the same name are
    // ordered by primary ID, which is compared case-sensitively.
    int rc= name.compareToIgnoreCase(p.name);
    return (rc != 0) ? rc : primaryId.compareTo(p.primaryId);
  }

  /**
   * Returns the name and primary ID, as shown in the pilot list.
   */
  @Override
  public String toString()
  {
    StringBuilder sb= new StringBuilder();
    if (isDirty())
    {
      // Dirty pilots carry the indicator in the list, so unsaved changes are visible.
      sb.append(DIRTY_INDICATOR);
    }
    sb.append(name);
    sb.append(" (");
    sb.append(primaryId);
    sb.append(")");
    return sb.toString();
  }
}
