package score.util.services.ops.base.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply envelope of a remote API call: {"result": "success" or an error word, "message": text}.
 * Subclasses add the "data" of their reply; an operation also fills one in itself when it cannot
 * send its request.
 */
public class APIResponse {

	/**
	 * The field annotations let Jackson map the JSON keys "result" and "message" onto these
	 * private fields.
	 */
	@JsonProperty
	private String result;

	@JsonProperty
	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
