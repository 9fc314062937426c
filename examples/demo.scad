// A box with a hole, a ring beside it and a coloured sphere on top.
module ring(r = 6, w = 2, h = 3) {
	rotate_extrude() translate([r, 0]) square([w, h]);
}
difference() {
	cube(10, center = true);
	cylinder(h = 12, r = 3, center = true);
}
translate([20, 0, -5]) ring();
color("red") translate([0, 0, 8]) sphere(3);
echo("parts", 3);
