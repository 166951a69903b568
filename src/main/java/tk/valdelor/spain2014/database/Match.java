/*
 * Plain match record; the constructor pre-creates both teams so their fields can be assigned
 * directly.
 */
package tk.valdelor.spain2014.database;

public class Match {
    public SimpleTeam team_a;
    public SimpleTeam team_b;
    public long id, date;
    public int points_a, points_b;

    public Match() {
        team_a = new SimpleTeam();
        team_b = new SimpleTeam();
    }
}
