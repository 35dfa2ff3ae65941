package l5;

import com.library.ad.core.AbstractAdRequest;

/**
 * Base of the requests that carry no typed ad (the Bytedance one).
 */
public abstract class BaseAdRequest extends AbstractAdRequest<Object> {
	public BaseAdRequest(String source, String unitId) {
		super(source, unitId);
	}
}
