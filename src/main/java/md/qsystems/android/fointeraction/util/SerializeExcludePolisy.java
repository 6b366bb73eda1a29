package md.qsystems.android.fointeraction.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves fields marked with SkipOnSerialize out of the JSON.
 */
public class SerializeExcludePolisy implements ExclusionStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		// getAnnotation can see SkipOnSerialize only because it is retained at runtime.
		return f.getAnnotation(SkipOnSerialize.class) != null;
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
