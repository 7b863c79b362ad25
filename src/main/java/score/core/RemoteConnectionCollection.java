package score.core;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.slf4j.Logger;

import score.Main;
import score.io.RemoteConnectionsWriter;
import score.util.ScoreLoggerFactory;
import score.view.connection.ConnectionView;

/**
 * RemoteConnectionCollection represents the list of all known remote connections
 */
public class RemoteConnectionCollection extends _BaseCollection<RemoteConnection>
{
  private static final Logger logger = ScoreLoggerFactory.make();

  /**
   * Object mapper for serializing and deserializing to JSON. Note that we use <RemoteConnection[]>
   * because we serialize the <I>collection</I> of connections not the RemoteConnectionCollection
   * object itself.
   */
  private static ObjectMapper mapper = new ObjectMapper();

  /**
   * Constructs an empty connection collection.
   */
  public RemoteConnectionCollection()
  {
    super(Main.remoteConnectionRecordChangeNotifier);
  }

  public int getCount()
  {
    return size();
  }

  /**
   * Adds the given connection only if we haven't seen it previously (by either its URL or its name).
   * Existing connections are left unmodified.
   *
   * @param conn the new connection
   * 
   * @return true if the connection list changed
   */
  public boolean addIfUnseen(RemoteConnection conn)
  {
    boolean rc= false;
    // A URL match takes precedence, so an entry with the same URL is found even when its name
    // differs. The name is tried only when no URL matches.
    RemoteConnection old= searchByUrl(conn.getUrl());
    if (old == null)
    {
      old= searchByName(conn.getName());
    }
    if (old == null)
    {
      rc= add(conn);
      // The collection is marked dirty only when nothing matched and the add was attempted.
      setDirty(true);
    }
    return rc;
  }

  /**
   * Replaces the given connection with an existing connection or adds it if not already known.
   * 
   * @param conn the new connection
   * 
   * @return true if the connection list changed
   */
  public boolean updateRemoteConnection(RemoteConnection conn)
  {
    RemoteConnection old= searchByUrl(conn.getUrl());
    if (old == null)
    {
      old= searchByName(conn.getName());
    }
    boolean rc;
    if (old == null)
    {
      ConnectionView.appendLogView("Adding new connection: " + conn.getName(), "info");
      rc= add(conn);
    }
    else
    {
      // An incoming connection without a URL inherits the known one, so later lookups by URL still
      // find it.
      if (conn.getUrl() == null)
      {
        conn.setUrl(old.getUrl());
      }
      remove(old);
      ConnectionView.appendLogView("Updating connection: " + conn.getName(), "info");
      rc= add(conn);
    }
    return rc;
  }

  /**
   * Performs a case-insensitive search for a RemoteConnection of the given URL.
   * 
   * @param searchString the connection string to search for
   * 
   * @return null if no connection matches, the matching connection otherwise
   */
  private RemoteConnection searchByUrl(String searchString)
  {
    // Null or empty input never matches, which sends connections without a URL on to the name
    // search.
    if ((searchString == null) || (searchString.length() == 0))
    {
      return null;
    }

    int n= size();
    for (int i= 0; i < n; i++)
    {
      RemoteConnection conn= get(i);
      // Entries whose URL is null simply fail to match.
      if (searchString.equalsIgnoreCase(conn.getUrl()))
      {
        return conn;
      }
    }
    return null;
  }

  /**
   * Performs a case-insensitive search for a RemoteConnection of the given name.
   * 
   * @param searchString the string to search for
   * 
   * @return null if no connection matches, the matching connection otherwise
   */
  public RemoteConnection searchByName(String searchString)
  {
    if ((searchString == null) || (searchString.length() == 0))
    {
      return null;
    }

    int n= size();
    for (int i= 0; i < n; i++)
    {
      RemoteConnection conn= get(i);
      if (searchString.equalsIgnoreCase(conn.getName()))
      {
        return conn;
      }
    }
    return null;
  }

  /**
   * Ensures only one connection is the 'current' (selected) connection.
   */
  public void setCurrentConnection(RemoteConnection conn)
  {
    if (conn == null)
    {
      // A null connection clears the current index. The loop below then clears every selection
      // flag, because no element is identical to null.
      setCurrentIndex(-1);
    }
    int n= size();
    for (int i= 0; i < n; i++)
    {
      RemoteConnection c= get(i);
      // Every flag is cleared before the identity match sets one, so at most one connection ends
      // up selected. If the connection is not in the list, all flags are cleared and the current
      // index is left unchanged.
      c.setLastSelected(false);
      if (c == conn)
      {
        c.setLastSelected(true);
        setCurrentIndex(i);
      }
    }
  }

  /**
   * Persists known remote hosts for the next startup
   */
  public void saveCollection()
  {
    new RemoteConnectionsWriter().write(this);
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
    // Writes the backing list as a JSON array, without the fields marked to be ignored (apiKey,
    // active).
    return mapper.writeValueAsString(list);
  }

  /**
   * Replaces the contents of the collection with the connections represented by the given JSON
   * string. Connections whose URL or name was already added are ignored.
   * 
   * @param json the JSON connection data
   * 
   * @throws JsonProcessingException
   * @throws JsonParseException
   * @throws IOException
   */
  public void deserialize(String json) throws JsonProcessingException, JsonParseException, IOException
  {
    // The whole input is parsed before anything is removed, so malformed JSON throws and leaves
    // the current contents untouched.
    RemoteConnection[] conns= mapper.readValue(json, RemoteConnection[].class);

    removeAll();
    for (int i= 0; i < conns.length; i++)
    {
      // Entries in the input that repeat an earlier URL or name are dropped, so the first
      // occurrence wins.
      addIfUnseen(conns[i]);
    }
  }

}
