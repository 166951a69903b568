/*
 * Team reference inside a match: its name plus the flag that keys the teams table.
 */
package tk.valdelor.spain2014.database;

public class SimpleTeam {
    public String name;
    public int flag;

    public SimpleTeam() {
        name = "";
        flag = 0;
    }

    public SimpleTeam(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }
}
