package com.vellatra.jdaf.request.pub;

import com.vellatra.jdaf.pcollection.PCollection;

/**
 * Base class representing a request supported in the framework.
 * A request <b>*must*</b> contain a name for a handler, indicating
 * the handler to be executed when the <code>exeute</code> routine is called.
 * An operation name must also be present.
 * An input collection is given with <code>setInput</code> and 
 * output collections is indicated after the request has been 
 * processed by the containing handler and is retrieved from the
 * <code>getOutput</code> routine.
 * <p>The request is strictly typed and contains a validator for
 * that or any overlayed purpose.</p> 
 *
 * @see com.vellatra.jdaf.pcollection.PCollection
 *
 */
public class SimpleRequest extends Request {
	protected String handlerName=null;
	protected String operationName=null;
	/**
	 * Applied to the output collection each time setOutput is called. Setting it later does not
	 * rename an output already set.
	 */
	protected String outputName=null;
	protected String inputTransformationSpecification=null;
	protected String outputTransformationSpecification=null;
	protected RequestValidator validator=null;
	protected PCollection input  =null;
	protected PCollection output =null;
	protected boolean suppressOutput = false;
	protected RequestFaultInterface requestFault=null;

	public SimpleRequest(String handlerName, String oprName) {
		this.handlerName = handlerName;
		this.operationName = oprName;
	}
	public void setInput (PCollection input) {
		this.input = input;
	}
	public void setOutput(PCollection output) {
		this.output= output;
		// The name is set on the collection passed in, not on a copy.
		if (this.output != null && outputName != null) {
			this.output.setName(outputName);
		}
	}
	/**
	 * If this is set, the name is given to the output collection
	 * whenever an output is set.
	 */
	public void setOverrideOutputName(String outputName) {
		this.outputName = outputName;
	}
	/**
	 * Same field as setInput, and getPCollection reads it back the same way.
	 */
	public void setPCollection (PCollection pc) {
		this.input = pc;
	}
	public void setValidator(RequestValidator val) {
		this.validator = val;
	}
	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}
	public void setOperationName(String oprName) {
		this.operationName = oprName;
	}
	public PCollection getInput() {
		return input;
	}
	public PCollection getOutput() {
		return output;
	}
	public String getOverrideOutputName() {
		return outputName;
	}
	public Request getRequest(String name) {
		if (name != null && this.name != null && name.equalsIgnoreCase(this.name)) {
			return this;
		} 
		return null;
	}
	public PCollection getPCollection() {
		return input;
	}
	public RequestValidator getValidator() {
		return validator;
	}
	public long getRequestId() {
		return getHandlerId();
	}

	/**
	 * Returns -1 when the handler name is null or not numeric.
	 */
	public long getHandlerId() {
		try {
			return Long.parseLong(handlerName);
		} catch (Exception e) {
			return -1;
		}
	}
	public String getHandlerName() {
		return handlerName;
	}

	/**
	 * Returns -1 when the operation name is null or not numeric.
	 */
	public long getOperationId() {
		try {
			return Long.parseLong(operationName);
		} catch (Exception e) {
			return -1;
		}
	}
	public String getOperationName() {
		return operationName;
	}

	public Throwable getException() {
		if (requestFault == null) return null;
		return requestFault.getException();
	}

	public void clearInput() {
		this.input = null;
	}
	public void clearOutput() {
		this.output = null;
	}

	/**
	 * Copies handler, operation, validator, input and output only. Name, fault, output name,
	 * transformation specifications and flags return to their defaults.
	 */
	public SimpleRequest copy() {
		SimpleRequest req = new SimpleRequest(handlerName,operationName);
		req.validator = validator;
		if (input != null) {
			req.input = input.copy();
		}
		if (output != null) {
			req.output = output.copy();
		}
		return req;
	}
	public boolean isInError() {
		// Only faults of type ERROR or FATAL_ERROR count. INFO and WARNING faults do not.
		return (requestFault != null && requestFault.getMessageType() >= JDAFRequestConst.ERROR);
	}
	/**
	 * Any fault, even INFO, makes the request invalid, and the validator is then not consulted.
	 */
	public boolean isValid() {
		if (requestFault != null) {
			return false;
		} else if (validator != null) {
			return validator.isValid(this);
		}  else {
			return true;
		}
	}
	public boolean isSimpleRequest() {
		return true;
	}
	public String toString() {
		String line = "\n---------------------------------------------\n";
		StringBuffer s = new StringBuffer();
		s.append(line);
		s.append("Handler     : "+handlerName+"\n");
		s.append("Operation   : "+operationName+"\n");
		if (input != null) {
			s.append(line);
			s.append("Input:\n");
			s.append(input.toString());			
		}
		if (output != null) {
			s.append(line);
			s.append("Output:\n");
			s.append(output.toString());			
		}
		if (requestFault != null) {
			s.append(line);
			s.append("fault:\n");
			s.append(requestFault.toString());			
		}
		s.append(line);
		
		return s.toString();
	}

	public RequestFaultInterface getRequestFault() {
		return requestFault;
	}

	public void setRequestFault(RequestFaultInterface fault) {
		this.requestFault = fault;
	}
	public String getInputTransformationSpecification() {
		return inputTransformationSpecification;
	}
	public void setInputTransformationSpecification(String inputTransformationSpecification) {
		this.inputTransformationSpecification = inputTransformationSpecification;
	}
	public String getOutputTransformationSpecification() {
		return outputTransformationSpecification;
	}
	public void setOutputTransformationSpecification(String transformationSpecification) {
		this.outputTransformationSpecification = transformationSpecification;
	}
	public boolean isSuppressOutput() {
		return suppressOutput;
	}
	public void setSuppressOutput(boolean suppressOutput) {
		this.suppressOutput = suppressOutput;
	}
}
