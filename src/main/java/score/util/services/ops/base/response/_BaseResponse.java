package score.util.services.ops.base.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * FlightLine reply envelope: result and message plus "verboseMsgs", the detail lines of the
 * reply. A reply without them gives an empty list, never null.
 */
public abstract class _BaseResponse extends APIResponse {

	@JsonProperty
	private List<String> verboseMsgs = new ArrayList<String>();

	public List<String> getVerboseMsgs() {
		return verboseMsgs;
	}

	public void setVerboseMsgs(List<String> verboseMsgs) {
		// A null list passed in is replaced with an empty one, so getVerboseMsgs keeps returning a
		// list.
		this.verboseMsgs = (verboseMsgs == null) ? new ArrayList<String>() : verboseMsgs;
	}

}
