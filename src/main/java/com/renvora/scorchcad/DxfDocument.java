package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

class DxfDocument {

    Map namedSections = new HashMap();
    DxfSection latestSection = null;
    DxfSection currentSection = null;

    /**
     * Each call replaces the current section; earlier ones stay reachable only through
     * namedSections.
     */
    void startSection() {
        this.currentSection = new DxfSection();
        this.latestSection = this.currentSection;
    }

    void addGroup(int code, String value) {
        this.currentSection.addLine(code, value);
        // A section is registered only by a code 2 group read while it has no open entity.
        // A repeated name replaces the earlier entry.
        if (code == 2 && this.currentSection.currentEntity == null) {
            this.namedSections.put(value, this.currentSection);
        }
    }

    void startEntity(String name) {
        this.currentSection.startEntity(name);
    }
}
