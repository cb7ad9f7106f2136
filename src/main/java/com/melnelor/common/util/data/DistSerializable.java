package com.melnelor.common.util.data;

import java.io.Serializable;

/**
 * Serializable type of the persisted entities.
 */
public interface DistSerializable extends Serializable {
}
