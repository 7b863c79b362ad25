/*
 * Holds the settings of one remote connection as a persistence entity that Jackson maps to and
 * from JSON, writing only non-null properties. Every constructor chains to the no-argument one,
 * which registers the object with the shared remote-connection field-change notifier and starts
 * lastSelected and active at false. getEndpointUrl builds the address from url and apiVersion. The
 * setters here store values directly, without marking the object dirty or notifying listeners.
 */
package score.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;

import score.Main;

@Entity
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RemoteConnection extends _BaseObject implements Serializable
{
  @Id
  @JsonProperty
  private Integer id;
  @JsonProperty
  private Integer apiVersion;
  @JsonProperty
  private Integer apiRevision;
  @JsonProperty
  private Boolean lastSelected;
  @JsonProperty
  private String name;
  @JsonProperty
  private String url;
  @JsonProperty
  private String type;
  @JsonIgnore
  private String apiKey;
  @JsonProperty
  private Timestamp lastDataRetrievalTime;
  /**
   * Starts as an empty list, so callers get a non-null list unless setAvailableAPIs is given null.
   */
  @JsonProperty
  private List<Integer> availableAPIs= new ArrayList<Integer>();

  /**
   * This is runtime state and is therefore marked @JsonIgnore. This field keeps track of whether this
   * connection is being used.
   */
  @JsonIgnore
  private Boolean active;

  /**
   * Jackson uses this constructor when reading connections from JSON, so the false defaults apply
   * to every deserialized connection.
   */
  public RemoteConnection()
  {
    super(Main.remoteConnectionFieldChangeNotifier);
    lastSelected = new Boolean(false);
    active = new Boolean(false);
  }

  public RemoteConnection(Integer id, String name)
  {
    this();
    this.id= id;
    this.name= name;
  }

  public RemoteConnection(Integer id, String name, String url)
  {
    this();
    this.id= id;
    this.name= name;
    this.url= url;
  }

  @JsonIgnore
  public Boolean isActive()
  {
    return active;
  }

  @JsonIgnore
  public void setActive(Boolean active)
  {
    this.active = active;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public Timestamp getLastDataRetrievalTime()
  {
    return lastDataRetrievalTime;
  }

  public void setLastDataRetrievalTime(Timestamp lastDataRetrievalTime)
  {
    this.lastDataRetrievalTime = lastDataRetrievalTime;
  }

  /**
   * Stamps the current time in milliseconds.
   */
  public void setLastDataRetrievalTime()
  {
    lastDataRetrievalTime = new Timestamp(System.currentTimeMillis());
  }

  /**
   * Takes seconds, not milliseconds: 90 becomes a Timestamp of 90000 ms.
   */
  public void setLastDataRetrievalTime(long lastDataRetrievalTime)
  {
    this.lastDataRetrievalTime = new Timestamp(lastDataRetrievalTime * 1000);
  }

  public Integer getApiRevision()
  {
    return apiRevision;
  }

  public void setApiRevision(Integer apiRevision)
  {
    this.apiRevision = apiRevision;
  }

  public Boolean getLastSelected()
  {
    return lastSelected;
  }

  /**
   * Can return null if setLastSelected was given null.
   */
  public Boolean isLastSelected()
  {
    return getLastSelected();
  }

  public void setLastSelected(Boolean lastSelected)
  {
    this.lastSelected = lastSelected;
  }

  public List<Integer> getAvailableAPIs()
  {
    return availableAPIs;
  }

  public void setAvailableAPIs(List<Integer> availableAPIs)
  {
    this.availableAPIs = availableAPIs;
  }

  public Integer getId()
  {
    return id;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  /**
   * Appends the API version as a path segment, adding a slash only when url lacks one: "base" with
   * version 2 gives "base/2", "base/" with version 3 gives "base/3", and a null version gives
   * "base/".
   */
  @JsonIgnore
  public String getEndpointUrl()
  {
    if (url == null)
    {
      return null;
    }
    String suffix = (apiVersion == null ? "" : apiVersion.toString());
    if (url.endsWith("/"))
    {
      return url + suffix;
    }
    else
    {
      return url + "/" + suffix;
    }
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public Integer getApiVersion()
  {
    return apiVersion;
  }

  public void setApiVersion(Integer apiVersion)
  {
    this.apiVersion = apiVersion;
  }

  public String getApiKey()
  {
    return apiKey;
  }

  public void setApiKey(String apiKey)
  {
    this.apiKey = apiKey;
  }

}
