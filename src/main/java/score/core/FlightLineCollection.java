package score.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;

import score.Main;
import score.core.flightline.FlightLine;
import score.util.ScoreLoggerFactory;

/**
 * FlightLineCollection represents the list of all known flightlines (scoring stations), as
 * announced on the network or downloaded from them.
 */
public class FlightLineCollection extends _BaseCollection<FlightLine>
{
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * Object mapper for serializing and deserializing to JSON. We serialize the <I>collection</I> of
   * flightlines (as FlightLine[]), not the FlightLineCollection object itself.
   */
  private static ObjectMapper mapper = new ObjectMapper();

  /**
   * Constructs an empty flightline collection.
   */
  public FlightLineCollection()
  {
    super(Main.flightLineRecordChangeNotifier);
  }

  /**
   * Finds a known flightline with the same URL or, failing that, the same ID.
   */
  private FlightLine searchFor(FlightLine fl)
  {
    // The whole list is searched by URL before any ID is tried. If the URL matches one entry and
    // the ID matches another, the URL match wins.
    int n = size();
    for (int i = 0; i < n; i++)
    {
      FlightLine old = get(i);
      // URLs compare ignoring case. An incoming flightline with a null URL never matches by URL.
      if (fl.getFlightLineUrl() != null && fl.getFlightLineUrl().equalsIgnoreCase(old.getFlightLineUrl()))
      {
        return old;
      }
    }
    for (int i = 0; i < n; i++)
    {
      FlightLine old = get(i);
      // IDs compare exactly, case included. A null incoming ID matches nothing.
      if (fl.getFlightLineId() != null && fl.getFlightLineId().equals(old.getFlightLineId()))
      {
        return old;
      }
    }
    return null;
  }

  /**
   * Adds the given flightline only if we haven't seen it previously (by either its URL or its ID).
   * Existing flightlines are left unmodified.
   *
   * @param fl the new flightline
   * 
   * @return true if the flightline list changed
   */
  public boolean addIfUnseen(FlightLine fl)
  {
    if (searchFor(fl) != null)
    {
      return false;
    }
    logger.info("New flightline: " + fl.getFlightLineName() + " at " + fl.getFlightLineUrl());
    return add(fl);
  }

  /**
   * Replaces a known flightline (same URL or ID) with the given one, or adds it if not already known.
   * 
   * @param fl the new flightline
   * 
   * @return true if the flightline list changed
   */
  public boolean updateFlightLine(FlightLine fl)
  {
    FlightLine old = searchFor(fl);
    if (old != null)
    {
      // An incoming flightline without a URL keeps the known one.
      if (fl.getFlightLineUrl() == null)
      {
        fl.setFlightLineUrl(old.getFlightLineUrl());
      }
      // Replacing means remove then add: apart from the URL, nothing of the old entry is carried
      // over to the new one.
      remove(old);
    }
    return add(fl);
  }

  /**
   * Construct a JSON string representing the contents of our collection
   * 
   * @return a JSON string representing the contents of our collection
   * 
   * @throws JsonProcessingException
   */
  public String serialize() throws JsonProcessingException
  {
    // Writes the inner list as a JSON array, which is the form deserialize reads back as
    // FlightLine[].
    return mapper.writeValueAsString(list);
  }

  /**
   * Replaces the contents of the collection with the flightlines represented by the given JSON
   * string. Flightlines whose URL or ID was already added are ignored.
   * 
   * @param json the JSON flightline data
   * 
   * @throws IOException
   */
  public void deserialize(String json) throws IOException
  {
    FlightLine[] fls = mapper.readValue(json, FlightLine[].class);

    // The old contents are cleared only after the JSON has parsed, so a parse error leaves the
    // collection unchanged.
    removeAll();
    for (int i = 0; i < fls.length; i++)
    {
      // When the JSON holds duplicates by URL or ID, the first occurrence is kept.
      addIfUnseen(fls[i]);
    }
  }
}
