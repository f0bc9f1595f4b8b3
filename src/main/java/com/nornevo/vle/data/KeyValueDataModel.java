package com.nornevo.vle.data;

/** An id and a title from a master table, shown by its title in spinners. */
public class KeyValueDataModel extends EquipmentsModel {

    public KeyValueDataModel() {
    }

    public KeyValueDataModel(int id, String title) {
        super(id, title);
    }
}
