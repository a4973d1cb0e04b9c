/* CH32V103C8T6 template: the program the new project starts from. */

volatile unsigned long ticks;

int main(void)
{
	while (1) {
		ticks++;
	}
}
