/*
 * Process-wide holder, created lazily on the first getInstance call, for a pluggable id generator;
 * getId returns null until setIdGenerator has supplied one.
 */
package com.vellatra.jdaf.pcollection;

public class IdFactory {

    private IdGeneratorInterface generator = null;

    private static IdFactory instance = null;

    public static IdFactory getInstance(){
	if(instance == null)
	    {
		instance = new IdFactory();
	    }

	return instance;
    }


    public void setIdGenerator(IdGeneratorInterface g){
	generator = g;
    }


    public IdGeneratorInterface getIdGenerator(){
	return generator;
    }


    public Object getId(){
	if(generator != null)
	    {
		return generator.getId();
	    }
	return null;
    }

}
