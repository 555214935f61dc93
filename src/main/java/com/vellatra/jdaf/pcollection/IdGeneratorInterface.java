/*
 * Supplies ids of any object type for IdFactory.getId to return.
 */
package com.vellatra.jdaf.pcollection;

public interface IdGeneratorInterface {
    Object getId();
}
