package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

class DxfDocument {

    Map namedSections = new HashMap();
    ConsoleLog latestSection = null;
    ConsoleLog currentSection = null;

    /**
     * Each call replaces the current section; earlier ones stay reachable only through
     * namedSections.
     */
    void startSection() {
        this.currentSection = new ConsoleLog();
        this.latestSection = this.currentSection;
    }

    void addGroup(int code, String value) {
        this.currentSection.addLine(code, value);
        // A section is registered only by a code 2 group read while it has no open inner section.
        // A repeated name replaces the earlier entry.
        if (code == 2 && this.currentSection.currentSection == null) {
            this.namedSections.put(value, this.currentSection);
        }
    }

    void startEntity(String name) {
        this.currentSection.startSection(name);
    }
}
