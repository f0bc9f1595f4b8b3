/*
 * Holds one state's ID and name together with a selection flag that can be switched on and off.
 */
package com.nornevo.vle.data;

public class StateFilterModel {
	int StateID;
	String State;
	boolean isSelected;
	
	/**
	 * Returns the state name, so the object reads as that name wherever it is turned into text.
	 * The result is null after the empty constructor.
	 */
	@Override
	public String toString(){
		return State;
	}

	public StateFilterModel() {
	}	
	
	public StateFilterModel(int stateID, String state, boolean isSelected) {
		super();
		StateID = stateID;
		State = state;
		this.isSelected = isSelected;
	}
	public int getStateID() {
		return StateID;
	}
	public void setStateID(int stateID) {
		StateID = stateID;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
