/*
 * Keeps a named stack of fragments with a parallel list of titles, where currentIndex points at
 * the top entry. push appends to both lists and advances the index, pop removes the entry at the
 * index and steps it back, and peek and getCurrentTitle read at the index. Both lists always grow
 * and shrink together, so titles entry i belongs to fragment i.
 */
package com.jaldafen.radiofm;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentStack {

    private ArrayList fragments;
    private ArrayList titles;
    /**
     * -1 means empty. After push it equals size() - 1.
     */
    private int currentIndex = -1;
    public String name;

    public FragmentStack(String name){
        fragments = new ArrayList();
        titles = new ArrayList();
        this.name = name;
    }

    public void push(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        currentIndex++;
    }

    public int size(){
        return fragments.size();
    }

    public void pop() {
        // With nothing at the index, pop falls back to trimToRoot instead, which leaves an empty
        // stack unchanged.
        if(currentIndex < 0){
            trimToRoot();
            return;
        }
        fragments.remove(currentIndex);
        titles.remove(currentIndex);
        currentIndex--;
    }

    /**
     * Removes entries from the end down to index 1 and keeps the root. currentIndex becomes 0 only
     * when at least one entry was removed.
     */
    public void trimToRoot(){
        if(fragments.size() > 0){
            for(int i = fragments.size()-1; i > 0; i--){
                fragments.remove(i);
                titles.remove(i);
                currentIndex = 0;
            }
        }
    }

    public Fragment getRoot(){
        if(fragments.size() > 0){
            return (Fragment) fragments.get(0);
        } else {
            return null;
        }
    }

    public int count(){
        return fragments.size();
    }

    public boolean isEmpty() {
        return fragments.isEmpty();
    }

    /**
     * True for both zero and one entries.
     */
    public boolean hasSingleEntry(){
        if(fragments.size() > 1){
            return false;
        } else {
            return true;
        }
    }

    public Fragment peek(){
        // An index past the end is pulled back by only one step before reading. For example, index
        // 3 with three entries becomes 2.
        if(fragments.size()-1 < currentIndex){
            currentIndex--;
        }
        if(currentIndex >= 0 && currentIndex < fragments.size()){
            return (Fragment) fragments.get(currentIndex);
        } else{
            return null;
        }

    }

    public String getCurrentTitle() {
        if(currentIndex < titles.size() && currentIndex >= 0){
            return (String) titles.get(currentIndex);
        } else {
            return null;
        }

    }
}
