/*
 * Jackson-bound reply built on _BaseResponse whose data field holds one FlightLine; the class also
 * carries the JPA Entity annotation.
 */
package score.util.services.ops.flightline.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.persistence.Entity;

import score.core.flightline.FlightLine;
import score.util.services.ops.base.response._BaseResponse;

@Entity
public class FlightLineResponse  extends _BaseResponse {
	
	@JsonProperty
	private FlightLine data;

	public FlightLine getData() {
		return data;
	}

	public void setData(FlightLine data) {
		this.data = data;
	}

	
}
