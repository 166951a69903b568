/*
 * Plain holder for one team's name, flag number and won, lost and points totals.
 */
package tk.valdelor.spain2014.database;

public class Team
{
	public String name;
	public int won;
	public int lost;
	public int points;
	public int flag;
	public Team(String name, int flag, int won, int lost, int points)
	{
		this.name = name;
		this.flag = flag;
		this.won = won;
		this.lost = lost;
		this.points = points;
	}
	Team()
	{
		//empty constructor
	}
}
