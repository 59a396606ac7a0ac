package com.norlerel.reader.model;

import java.io.Serializable;

/**
 * Common superclass of the server models. It is Serializable because lists of some models are
 * cached through SerializeUtils (ReaderDatabase.saveCache/getCache).
 */
public class BaseModel implements Serializable {
}
