/*
 * Fetches the list of rounds from a flightline peer, using the request handling inherited from
 * APIOperation under the flightline cookie name. getRoundList picks a peer, sends GET to /rounds,
 * parses the stored reply body into a RoundlistResponse and writes progress and errors to the
 * connection view's log. It returns null when there is no peer, when the result is not success, or
 * on any exception; otherwise it returns a list, which may be empty.
 */
package score.util.services.ops.flightline;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.util.ArrayList;

import org.slf4j.Logger;

import score.Main;
import score.core.RemoteConnection;
import score.enums.Connections;
import score.util.ScoreLoggerFactory;
import score.util.services.ops.base.APIOperation;
import score.util.services.ops.flightline.response.RoundlistResponse;
import score.view.connection.ConnectionView;

import sputnik.flightline.core.Round;

public class FlightLineOperation extends APIOperation {
	
	@JsonIgnore
	public static final Integer APIVER = 1;
	
	@JsonIgnore
	public static final String APITYPE = Connections.FLIGHTLINE.toString().toUpperCase();

	@JsonIgnore
	private static final Logger logger = ScoreLoggerFactory.make();

	public static final String API_AUTH_COOKIE_NAME = "FlightlineAuthToken";

	public FlightLineOperation() {
		super();
		// Replaces the inherited cookie name with the flightline one after the parent constructor
		// has run.
		apiAuthCookieName = FlightLineOperation.API_AUTH_COOKIE_NAME;
	}

	public ArrayList<Round> getRoundList() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.setPropertyNamingStrategy(PropertyNamingStrategy.LOWER_CAMEL_CASE);
			RemoteConnection peer = getPeer();
			// Without a peer set beforehand, the current connection is used.
			if (peer==null) {
				peer = Main.connections.getCurrentRecord();
				setPeer(peer);
			}
			if (peer==null) {
				ConnectionView.setLogView("Could not find the round details.", "warning");
				return null;
			}
			ConnectionView.setLogView("Getting round list from flightline: " + peer.getName(), "info");
			setOp("/rounds");
			processRequest("GET");
			RoundlistResponse r = mapper.readValue(this.getHttpResponse(),RoundlistResponse.class);

			// Calling equals on the literal keeps a missing result from throwing; any value other
			// than success ends the call with null.
			if(!"success".equals(r.getResult())) {
				ConnectionView.appendLogView(r.getMessage(), "error");
				return null;
			}
			ConnectionView.appendLogView("Success: " + r.getMessage(), "info");
			// A reply without data becomes an empty list, so the loop below and callers never see
			// null on success.
			ArrayList<Round> rounds = r.getData()==null ? new ArrayList<Round>() : r.getData();
			for (Round round : rounds) {
				ConnectionView.appendLogView(round.getImacClass() + " " +
						round.getImacType() + " round " + round.getRoundNum(), "info");
			}

			return rounds;
		}  catch (Exception e) {
			// Some exceptions carry no message, so their toString is logged instead of the word
			// null.
			String emsg = e.getMessage()!=null ? e.getMessage() : e.toString();
			ConnectionView.setLogView("Could not get the rounds list: " + emsg, "error");
			return null;
		}

		
	}

}
