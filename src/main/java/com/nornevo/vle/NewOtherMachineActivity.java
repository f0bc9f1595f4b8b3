package com.nornevo.vle;

/** The machine form for another maker's machine; CATMachineActivity passes "isCatMachine" false. */
public class NewOtherMachineActivity extends NewCATMachineActivity {
}
