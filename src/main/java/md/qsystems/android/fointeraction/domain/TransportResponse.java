/*
 * Contract for objects that build a caller-typed result from a parsed JSON reply.
 */
package md.qsystems.android.fointeraction.domain;

import com.google.gson.JsonElement;

import md.qsystems.android.fointeraction.fo.domain.FOExecuteException;

public interface TransportResponse {
	public <TResponse> TResponse initFromJson(JsonElement jsonElement) throws FOExecuteException;
}
