/*
 * Gathers DXF entities in read order. startEntity appends a new entity and makes it current, and
 * addGroup hands each pair to that entity. A group that comes before the first startEntity
 * therefore meets a null current and throws.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.List;

class DxfEntityReader {

    List entities = new ArrayList();
    DxfEntity current = null;

    void addGroup(int code, String value) {
        this.current.addGroup(code, value);
    }

    void startEntity(String name) {
        DxfEntity dxfEntity = new DxfEntity(name);
        this.entities.add(dxfEntity);
        this.current = dxfEntity;
    }
}
