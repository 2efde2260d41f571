/*
 * Loads a team roster from a text file in the app's files directory and indexes it three ways for
 * lookup. The constructor runs reloadAFTeam, which empties every collection and reads the file
 * through getTeamString. Each comma line after the first line containing "teamlist" becomes a
 * TeamItem. That item goes into a map by docName, a map by getDeptAndName and a per-department
 * list, while deptList keeps department names in first-seen order. With no file or a read error,
 * the collections stay empty.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.ApplicationShare;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AFTeam {
    private final Context context;
    /**
     * Department names in the order their first record appears, one entry per department.
     */
    private ArrayList<String> deptList;
    private HashMap<String,ArrayList<TeamItem>> docListByDept;
    /**
     * docList is keyed by getDocName, so a later record with the same name replaces the earlier
     * one; docWithDept is keyed by getDeptAndName.
     */
    private HashMap<String,TeamItem> docList,docWithDept;
    public AFTeam(Context context){
        this.context=context;
        deptList=new ArrayList<String>();
        docListByDept=new HashMap<String, ArrayList<TeamItem>>();
        docList=new HashMap<String, TeamItem>();
        docWithDept=new HashMap<String, TeamItem>();
        reloadAFTeam();
    }
    /**
     * Clearing first makes a reload replace the earlier data rather than merge with it. Because
     * the getters hand out these same objects, a caller holding one sees it emptied and refilled.
     */
    public void reloadAFTeam(){
        deptList.clear();
        docListByDept.clear();
        docList.clear();
        docWithDept.clear();
        String source=getTeamString();
        boolean parseTeam=false;
        // getTeamString returns the text "null" for a missing or unreadable file, and then nothing
        // is parsed.
        if(!source.equals("null")){
            String [] srcArray=source.split("\n");
            for(int i=0;i<srcArray.length;i++){
                // Any line containing "teamlist" turns record parsing on and is not itself a
                // record; every line before the first such line is skipped.
                if(srcArray[i].indexOf("teamlist")>-1){
                    parseTeam=true;
                }else if(parseTeam){
                    // A record needs at least 8 comma fields, because index 7 (department) is
                    // read; a shorter or blank line is skipped.
                    String[] items=srcArray[i].split(",");
                    if(items.length<8){
                        continue;
                    }
                    // Fields are used by index: 0 docID, 1 pictureID, 3 docName, 4 title, 7
                    // deptName; 2, 5, 6 and any past 7 are ignored. For "a,b,c,d,e,f,g,h" the name
                    // is d, the title e and the department h.
                    TeamItem newItem=new TeamItem();
                    newItem.setDocID(items[0]);
                    newItem.setPictureID(items[1]);
                    newItem.setDeptName(items[7]);
                    newItem.setTitle(items[4]);
                    newItem.setDocName(items[3]);
                    newItem.setShowEducation(false);
                    newItem.setShowExperience(false);
                    // A duplicate name overwrites its docList entry but is still appended to its
                    // department's list.
                    docList.put(newItem.getDocName(), newItem);
                    docWithDept.put(newItem.getDeptAndName(), newItem);
                    ArrayList<TeamItem> deptDocs =docListByDept.get(newItem.getDeptName());
                    if(deptDocs==null){
                        deptDocs=new ArrayList<TeamItem>();
                        deptDocs.add(newItem);
                        docListByDept.put(newItem.getDeptName(), deptDocs);
                        deptList.add(newItem.getDeptName());
                    }else {
                        deptDocs.add(newItem);
                    }
                }
            }
        }
    }
    
    public String getTeamString(){
        // The files directory path and getMemoString are joined with no separator added between
        // them.
        String filename=context.getFilesDir()+ApplicationShare.getCommonList().getMemoString();
        File file=new File(filename);
        if(file.exists()){
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    // Each line is re-terminated with '\n', which reloadAFTeam splits on.
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return text.toString();
            }catch (IOException e){
                return "null";
            }
        }
        return "null";
    }

    /**
     * These getters return the live fields, not copies.
     */
    public ArrayList<String> getDeptList() {
        return deptList;
    }

    /**
     * The setters replace the stored object; a later reloadAFTeam clears and fills the new one.
     */
    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    }

    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
        this.docListByDept = docListByDept;
    }

    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }

    public void setDocList(HashMap<String, TeamItem> docList) {
        this.docList = docList;
    }
    public HashMap<String, TeamItem> getDocWithDept() {
        return docWithDept;
    }
}
