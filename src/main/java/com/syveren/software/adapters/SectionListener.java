package com.syveren.software.adapters;

import com.syveren.software.utils.SectionItem;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Receives a sectioned item list together with the list position of each section.
 */
public interface SectionListener {

    /**
     * @param sections items of the list, section headers included
     * @param sectionPositions mapping of section title to position in the list
     */
    void updateSections(ArrayList<SectionItem> sections, TreeMap<String, Integer> sectionPositions);
}
